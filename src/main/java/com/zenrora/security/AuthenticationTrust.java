/*
 * Tells whether a token is anonymous purely by type. Any AnonymousAuthentication instance counts,
 * subclasses included, and null gives false.
 */
package com.zenrora.security;

import com.zenrora.security.provider.anonymous.AnonymousAuthentication;

/**
 * 判断认证对象的类型, 如是否为匿名身份
 */
public class AuthenticationTrust {

    public boolean isAnonymous(Authentication authentication) {
        return authentication instanceof AnonymousAuthentication;
    }
}
