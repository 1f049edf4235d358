/*
 * Base token that stores authorities, details and the authenticated flag, leaving principal and
 * credentials to subclasses. Name, equality, hashing and toString all go through getPrincipal and
 * getCredentials. Subclasses therefore feed into them just by implementing those two methods.
 */
package com.zenrora.security.provider;

import com.zenrora.security.Authentication;
import com.zenrora.security.userdetails.User;

import java.util.Arrays;
import java.util.Objects;

/**
 * {@link Authentication} 的基类: 保存权限、附加信息和是否已认证
 */
public abstract class AbstractAuthenticationToken implements Authentication {

    private final String[] authorities;
    private Object details;
    /**
     * Starts false; isAuthenticated reports success only after setAuthenticated(true) is called.
     */
    private boolean authenticated = false;

    public AbstractAuthenticationToken(String[] authorities) {
        // The array is stored as given, not copied, and getAuthorities returns that same array.
        this.authorities = authorities;
    }

    @Override
    public String getName() {
        Object principal = getPrincipal();
        // A User principal yields its username, any other principal its toString, and a null
        // principal the empty string.
        if (principal instanceof User) {
            return ((User) principal).getUsername();
        }
        return null == principal ? "" : principal.toString();
    }

    @Override
    public String[] getAuthorities() {
        return authorities;
    }

    @Override
    public Object getDetails() {
        return details;
    }

    public void setDetails(Object details) {
        this.details = details;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match: tokens of different subclasses are never equal, even with identical
        // fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AbstractAuthenticationToken that = (AbstractAuthenticationToken) o;
        // All state is compared, including the authenticated flag, so the same user before and
        // after setAuthenticated(true) compares unequal. Arrays are compared by content.
        return authenticated == that.authenticated
                && Objects.equals(getPrincipal(), that.getPrincipal())
                && Objects.equals(getCredentials(), that.getCredentials())
                && Objects.equals(details, that.details)
                && Arrays.equals(authorities, that.authorities);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes authorities by content, matching the Arrays.equals used in
        // equals.
        return Objects.hash(getPrincipal(), getCredentials(), details, authenticated, Arrays.hashCode(authorities));
    }

    @Override
    public String toString() {
        // Credentials are left out of the text.
        return getClass().getSimpleName() + "[principal=" + getPrincipal() + "; authorities="
                + Arrays.toString(authorities) + "; authenticated=" + authenticated + "; details=" + details + "]";
    }
}
