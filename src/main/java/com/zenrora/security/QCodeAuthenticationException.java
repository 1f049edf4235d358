/*
 * Authentication failure for a failed image check code, always built with a cause.
 */
package com.zenrora.security;

/**
 * 图形验证码校验失败
 */
public class QCodeAuthenticationException extends AuthenticationException {

    public QCodeAuthenticationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
