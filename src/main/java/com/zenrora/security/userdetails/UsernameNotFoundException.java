/*
 * As an AuthenticationException, it takes the login filter's failure path and can be given its own
 * entry in the exception mappings.
 */
package com.zenrora.security.userdetails;

import com.zenrora.security.AuthenticationException;

/**
 * 用户名不存在
 */
public class UsernameNotFoundException extends AuthenticationException {

    public UsernameNotFoundException(String msg) {
        super(msg);
    }
}
