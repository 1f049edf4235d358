/*
 * Authentication failure for a wrong username or password, carrying only a message.
 */
package com.zenrora.security;

/**
 * 用户名或密码错误
 */
public class BadCredentialsException extends AuthenticationException {

    public BadCredentialsException(String msg) {
        super(msg);
    }
}
