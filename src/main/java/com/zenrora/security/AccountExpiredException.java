/*
 * Authentication failure raised for an expired account, carrying only a message.
 */
package com.zenrora.security;

/**
 * 账号已过期
 */
public class AccountExpiredException extends AuthenticationException {

    public AccountExpiredException(String msg) {
        super(msg);
    }
}
