/*
 * Static helpers that derive the two registry keys from an Authentication: the principal key and
 * the session id. Both methods fail fast through Spring Assert, which throws
 * IllegalArgumentException on missing input.
 */
package com.zenrora.security.concurrent;

import com.zenrora.security.Authentication;
import com.zenrora.security.userdetails.User;

import org.springframework.util.Assert;

public abstract class SessionRegistryUtils {

    /**
     * The private constructor, together with the abstract modifier, prevents instantiation.
     */
    private SessionRegistryUtils() {

    }

    public static Object obtainPrincipalFromAuthentication(Authentication authentication) {
        Assert.notNull(authentication, "Authentication 不能为null");
        Assert.notNull(authentication.getPrincipal(), "authentication.getPrincipal()不能为null");

        // A User principal is reduced to its username, so different User instances of the same
        // user map to one registry key; any other principal object is returned as is.
        if (authentication.getPrincipal() instanceof User) {
            return ((User) authentication.getPrincipal()).getUsername();
        }

        return authentication.getPrincipal();
    }

    public static String obtainSessionIdFromAuthentication(Authentication authentication) {
        Assert.notNull(authentication, "Authentication 不能为null");
        Assert.notNull(authentication.getDetails(), "authentication.getDetails()不能为null");
        // The details must implement SessionIdentifierAware or Assert throws; a blank id returned
        // from it fails the hasText check below.
        Assert.isInstanceOf(SessionIdentifierAware.class, authentication.getDetails());

        String sessionId = ((SessionIdentifierAware) authentication.getDetails()).getSessionId();

        Assert.hasText(sessionId, "SessionIdentifierAware 没有如预期般返回一个 Session Id: " + authentication.getDetails());

        return sessionId;
    }

}
