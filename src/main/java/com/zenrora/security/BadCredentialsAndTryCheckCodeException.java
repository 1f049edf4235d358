/*
 * Wraps a BadCredentialsException, reusing its message and keeping it as the cause.
 */
package com.zenrora.security;

/**
 * 密码错误且失败次数已达上限, 之后登录需要图形验证码
 */
public class BadCredentialsAndTryCheckCodeException extends AuthenticationException {

    public BadCredentialsAndTryCheckCodeException(BadCredentialsException cause) {
        super(cause.getMessage(), cause);
    }
}
