/*
 * Base type of the authentication failures, with an optional cause; ProviderManager catches this
 * type from its providers.
 */
package com.zenrora.security;

/**
 * 认证失败
 */
public class AuthenticationException extends SecurityException {

    public AuthenticationException(String msg) {
        super(msg);
    }

    public AuthenticationException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
