/*
 * Stores authenticated users keyed by username; authenticate reads it before loading a user and
 * writes to it after all checks pass.
 */
package com.zenrora.security.provider.dao;

import com.zenrora.security.userdetails.User;

/**
 * {@link DaoAuthenticationProvider} 用于缓存成功的 {@link User} , 减少认证时查询数据库的次数.
 * 这个缓存能被SEG, NoSQL等任意合适技术实现.
 * 
 *
 */
public interface UserCache {
	User getUser(String username);

	void putUser(User user);

	void removeUser(String username);
}
