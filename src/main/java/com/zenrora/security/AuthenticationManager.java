/*
 * Turns an authentication request into a result, or throws AuthenticationException on failure.
 */
package com.zenrora.security;

/**
 * 认证管理器
 */
public interface AuthenticationManager {

    Authentication authenticate(Authentication authentication) throws AuthenticationException;
}
