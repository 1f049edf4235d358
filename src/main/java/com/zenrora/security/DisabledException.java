/*
 * Authentication failure raised for a disabled account, carrying only a message.
 */
package com.zenrora.security;

/**
 * 账号已停用
 */
public class DisabledException extends AuthenticationException {

    public DisabledException(String msg) {
        super(msg);
    }
}
