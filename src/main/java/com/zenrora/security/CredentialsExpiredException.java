/*
 * Authentication failure raised when the account's password has expired, carrying only a message.
 */
package com.zenrora.security;

/**
 * 账号密码已失效
 */
public class CredentialsExpiredException extends AuthenticationException {

    public CredentialsExpiredException(String msg) {
        super(msg);
    }
}
