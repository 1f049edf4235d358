/*
 * Exposes the id of the session an object belongs to.
 */
package com.zenrora.security.concurrent;

/**
 * 能给出所属会话Id的对象, 如认证对象的 details
 */
public interface SessionIdentifierAware {

    String getSessionId();
}
