/*
 * Tracks which sessions belong to which principal. Sessions are looked up, refreshed, registered
 * and removed by session id.
 */
package com.zenrora.security.concurrent;

/**
 * 记录用户与其会话的对应关系
 */
public interface SessionRegistry {

    Object[] getAllPrincipals();

    SessionInfo[] getAllSessions(Object principal, boolean includeExpiredSessions);

    SessionInfo getSessionInfo(String sessionId);

    void refreshLastRequest(String sessionId);

    void registerNewSession(String sessionId, Object principal);

    void removeSessionInfo(String sessionId);
}
