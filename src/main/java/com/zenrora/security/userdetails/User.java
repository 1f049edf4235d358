/*
 * Account record whose fields are all final: a name, an encoded password, four status flags and
 * authority strings. The flags are stored as given, and checking them is left to callers such as a
 * UserDetailsChecker.
 */
package com.zenrora.security.userdetails;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 用户信息: 用户名、密码、账号状态和权限
 */
public class User implements Serializable {

    private final String username;
    private final String password;
    private final boolean enabled;
    private final boolean expired;
    private final boolean credentialsExpired;
    private final boolean locked;
    private final String[] authorities;

    public User(String username, String password, boolean enabled, boolean expired,
                boolean credentialsExpired, boolean locked, String[] authorities) {
        this.username = username;
        this.password = password;
        this.enabled = enabled;
        this.expired = expired;
        this.credentialsExpired = credentialsExpired;
        this.locked = locked;
        // The authorities array is kept and returned by reference, so a caller that changes its
        // elements changes this user's authorities.
        this.authorities = authorities;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String[] getAuthorities() {
        return authorities;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isCredentialsExpired() {
        return credentialsExpired;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public String toString() {
        // toString leaves out the password, so logging a User does not print it.
        return "User[username=" + username + "; enabled=" + enabled + "; expired=" + expired
                + "; credentialsExpired=" + credentialsExpired + "; locked=" + locked
                + "; authorities=" + Arrays.toString(authorities) + "]";
    }
}
