/*
 * Captures, once at construction, a request's remote address, its current session id and a given
 * client id. The session id is exposed through SessionIdentifierAware, and all three appear in
 * toString.
 */
package com.zenrora.security.ui;

import com.zenrora.security.concurrent.SessionIdentifierAware;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 登录请求的附加信息: 远程地址, 会话 Id 与客户端 Id
 */
public class WebAuthenticationDetails implements SessionIdentifierAware, Serializable {
    private static final long serialVersionUID = 1L;

    private final String remoteAddress;
    private final String sessionId;
    private final String clientId;

    public WebAuthenticationDetails(HttpServletRequest request, String clientId) {
        this.remoteAddress = request.getRemoteAddr();
        // getSession(false) never creates a session; when there is none, sessionId stays null.
        HttpSession session = request.getSession(false);
        this.sessionId = null == session ? null : session.getId();
        this.clientId = clientId;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        return "WebAuthenticationDetails{remoteAddress=" + remoteAddress + ", sessionId=" + sessionId + ", clientId=" + clientId + '}';
    }
}
