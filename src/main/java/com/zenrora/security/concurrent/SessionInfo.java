/*
 * Mutable record of one session: principal and id are fixed, while the last request time and the
 * expired flag change over the session's life.
 */
package com.zenrora.security.concurrent;

import java.io.Serializable;

/**
 * 一个会话的信息: 用户身份、会话Id、最后请求时间及是否已过期
 */
public class SessionInfo implements Serializable {

    private final Object principal;
    private final String sessionId;
    /**
     * Milliseconds since the epoch, the same unit refreshLastRequest takes from
     * System.currentTimeMillis.
     */
    private long lastRequest;
    private boolean expired = false;

    public SessionInfo(Object principal, String sessionId, long lastRequest) {
        this.principal = principal;
        this.sessionId = sessionId;
        this.lastRequest = lastRequest;
    }

    public Object getPrincipal() {
        return principal;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getLastRequest() {
        return lastRequest;
    }

    public void refreshLastRequest() {
        this.lastRequest = System.currentTimeMillis();
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * One-way: nothing here clears the flag once it is set.
     */
    public void expireNow() {
        this.expired = true;
    }
}
