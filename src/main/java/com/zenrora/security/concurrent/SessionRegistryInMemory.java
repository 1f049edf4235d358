/*
 * Keeps an in-memory, two-way index of HTTP sessions. One map goes from a principal to the set of
 * its session ids, and the other goes from a session id to its SessionInfo. registerNewSession and
 * removeSessionInfo keep both maps consistent; they are synchronized on the registry instance and
 * also lock each per-principal set while changing it. Readers lock the same set while iterating
 * it. Spring delivers application events to onApplicationEvent, which removes a destroyed HTTP
 * session from both maps and drops the principal once its last session is gone.
 */
package com.zenrora.security.concurrent;

import com.zenrora.security.ui.session.HttpSessionDestroyedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.util.Assert;

/**
 * session注册器
 *
 */
public class SessionRegistryInMemory implements SessionRegistry, ApplicationListener<ApplicationEvent> {
    private static final Logger log = LoggerFactory.getLogger(SessionRegistryInMemory.class);

    /** Key==Object(principal), Value==Set<String>  用户身份对应的所有会话Id，Key为用户身份 */
    private Map<Object, Set<String>> principals;

    /** Key== sessionId, Value==sessionInfo  其中会话Id与会话实体信息互为key-value */
    private Map<String, SessionInfo> sessionids;

    public SessionRegistryInMemory() {
        super();
        // Both maps are wrapped so that single get, put and remove calls are thread-safe; the
        // HashSets stored as values are not, and they are guarded by synchronizing on the set
        // itself.
        principals = Collections.synchronizedMap(new HashMap<Object, Set<String>>());
        sessionids = Collections.synchronizedMap(new HashMap<String, SessionInfo>());
    }

    @Override
    public Object[] getAllPrincipals() {
        // Returns a snapshot array of the principals that have at least one registered session,
        // because removeSessionInfo removes a principal whose set becomes empty.
        return principals.keySet().toArray();
    }

    /**
     * 查询当前用户登录的所有会话
     * @param includeExpiredSessions 是否包括已过期的会话
     */
    @Override
    public SessionInfo[] getAllSessions(Object principal, boolean includeExpiredSessions) {
        // 先找到用户的所有会话Id, 在map中找到相关会话实体
        final Set<String> sessionsOfPrincipal = principals.get(principal);
        // An unknown principal yields null rather than an empty array, so callers must check for
        // null.
        if (null == sessionsOfPrincipal) {
            return null;
        }

        final List<SessionInfo> infos = new ArrayList<SessionInfo>();
        // Locks the principal's set so a concurrent register or remove cannot change it while it
        // is being iterated.
        synchronized (sessionsOfPrincipal) {
            for (String sessionid : sessionsOfPrincipal) {
                SessionInfo info = sessionids.get(sessionid);

                // An id can sit in the principal's set without a SessionInfo, for instance between
                // its removal from sessionids and from the set in removeSessionInfo; such ids are
                // skipped.
                if (null == info) {
                    continue;
                }
                if (!includeExpiredSessions && info.isExpired()) {
                    continue;
                }

                infos.add(info);
            }
        }

        return infos.toArray(new SessionInfo[0]);
    }

    @Override
    public SessionInfo getSessionInfo(String sessionId) {
        return sessionids.get(sessionId);
    }

    @Override
    public void refreshLastRequest(String sessionId) {
        // 刷新最后请求的时间
        SessionInfo info = getSessionInfo(sessionId);

        if (null != info) {
            // Only an existing entry is refreshed; an unknown id is logged and otherwise ignored,
            // never registered.
            info.refreshLastRequest();
        } else {
            if (log.isDebugEnabled()) {
                log.debug("关联的 sessionId 没有找到相应的 SessionInfo: " + sessionId);
            }
        }
    }

    @Override
    public synchronized void registerNewSession(String sessionId, Object principal) {
        // Blank ids and null principals are rejected by Spring Assert with
        // IllegalArgumentException before any map is touched.
        Assert.hasText(sessionId);
        Assert.notNull(principal);

        if (log.isDebugEnabled()) {
            log.debug("以用户: " + principal + " 注册 Session: " + sessionId);
        }

        // Re-registering an existing id first removes it, so an id registered under a new
        // principal is taken out of the old principal's set instead of staying in both.
        if (null != getSessionInfo(sessionId)) {
            removeSessionInfo(sessionId);
        }

        sessionids.put(sessionId, new SessionInfo(principal, sessionId, System.currentTimeMillis()));

        // 取得用户的会话Id集合, 没有则新建
        final Set<String> sessionsOfPrincipal = principals.computeIfAbsent(principal, value -> new HashSet<String>(3));

        synchronized (sessionsOfPrincipal) {
            sessionsOfPrincipal.add(sessionId);
        }
    }

    @Override
    public synchronized void removeSessionInfo(String sessionId) {
        Assert.hasText(sessionId);

        SessionInfo info = sessionids.get(sessionId);

        if (null == info) {
            return;
        }

        // The SessionInfo was read before removal because its principal is needed below to find
        // the set to clean up.
        sessionids.remove(sessionId);

        if (log.isDebugEnabled()) {
            log.debug("从 sessionIds 里撤除会话: " + sessionId);
        }

        // 抽出 principals里的Key所对应的Set<String>, 其中都是sessionId
        final Set<String> sessionOfPrincipal = principals.get(info.getPrincipal());

        if (null == sessionOfPrincipal) {
            return;
        }

        synchronized (sessionOfPrincipal) {
            sessionOfPrincipal.remove(sessionId);

            // 用户的所有sessionId都被删除了, 则从 principals 中移除该用户
            if (sessionOfPrincipal.size() == 0) {
                principals.remove(info.getPrincipal());
                if (log.isDebugEnabled()) {
                    log.debug("从 principals 中移除用户: " + info.getPrincipal());
                }
            }
        }
    }

    /**
     * 假如session被Destroyed, 则我们也把它从缓存中删除
     *
     * @param event
     */
    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        // Every other application event is ignored.
        if (event instanceof HttpSessionDestroyedEvent) {
            removeSessionInfo(((HttpSessionDestroyedEvent) event).getSession().getId());
        }
    }

}
