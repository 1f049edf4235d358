/*
 * Supplies the salt that the password encoder combines with a given user's password.
 */
package com.zenrora.security.provider.dao;

import com.zenrora.security.userdetails.User;

/**
 * 与 {@link User} 绑定的salt值
 * 
 *
 */
public interface SaltSource {
	String getSalt(User user);
}
