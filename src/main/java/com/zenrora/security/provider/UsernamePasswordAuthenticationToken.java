/*
 * Carries a principal and credentials as an authentication object: the two-argument constructor
 * gives an unauthenticated request, and the three-argument one gives an authenticated result.
 */
package com.zenrora.security.provider;

/**
 * 用户名密码形式的认证对象
 */
public class UsernamePasswordAuthenticationToken extends AbstractAuthenticationToken {

    private final Object principal;
    private final Object credentials;

    /**
     * 未认证的请求对象
     */
    public UsernamePasswordAuthenticationToken(Object principal, Object credentials) {
        // Passes null authorities and never sets the authenticated flag, so the token stays as the
        // parent class leaves it.
        super(null);
        this.principal = principal;
        this.credentials = credentials;
    }

    /**
     * 认证通过后的对象
     */
    public UsernamePasswordAuthenticationToken(Object principal, Object credentials, String[] authorities) {
        super(authorities);
        this.principal = principal;
        this.credentials = credentials;
        setAuthenticated(true);
    }

    @Override
    public Object getCredentials() {
        return credentials;
    }

    @Override
    public Object getPrincipal() {
        return principal;
    }
}
