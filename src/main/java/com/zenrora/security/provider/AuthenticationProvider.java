/*
 * Authenticates the token types it supports. ProviderManager checks supports before calling
 * authenticate and treats a null result as declining.
 */
package com.zenrora.security.provider;

import com.zenrora.security.Authentication;
import com.zenrora.security.AuthenticationException;

/**
 * 处理某一类 {@link Authentication} 的认证
 */
public interface AuthenticationProvider {

    Authentication authenticate(Authentication authentication) throws AuthenticationException;

    boolean supports(Class authentication);
}
