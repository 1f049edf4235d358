/*
 * Raised by ProviderManager when no supporting provider produced either a result or a failure.
 */
package com.zenrora.security;

/**
 * 认证服务出错, 如认证组件未按约定返回结果
 */
public class AuthenticationServiceException extends AuthenticationException {

    public AuthenticationServiceException(String msg) {
        super(msg);
    }
}
