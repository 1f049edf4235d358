/*
 * Declares UsernameNotFoundException for an unknown name and DataAccessException for storage
 * failures.
 */
package com.zenrora.security.userdetails;

import org.springframework.dao.DataAccessException;

/**
 * 按用户名加载 {@link User}
 */
public interface UserDetailService {

    User loadUserByUsername(String username) throws UsernameNotFoundException, DataAccessException;
}
