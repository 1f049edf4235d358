/*
 * Thrown by FilterSecurityInterceptor when a protected url is hit with no authentication.
 */
package com.zenrora.security;

/**
 * 认证不足, 如没有或只有匿名身份
 */
public class InsufficientAuthenticationException extends AuthenticationException {

    public InsufficientAuthenticationException(String msg) {
        super(msg);
    }
}
