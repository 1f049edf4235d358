/*
 * Authentication failure for a locked account, carrying only a message.
 */
package com.zenrora.security;

/**
 * 账号已锁定
 */
public class LockedException extends AuthenticationException {

    public LockedException(String msg) {
        super(msg);
    }
}
