/*
 * Checks SessionRegistryInMemory bookkeeping: sessions grouped by principal, expired ones filtered
 * on request, a session id moved to a new principal, and blank ids refused. It also checks that a
 * session is removed when HttpSessionEventPublisher reports it destroyed through a Spring context.
 */
package com.zenrora.security.concurrent;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrora.infrastructure.context.ContextService;
import com.zenrora.security.ui.session.HttpSessionEventPublisher;
import javax.servlet.http.HttpSessionEvent;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.mock.web.MockHttpSession;

class SessionRegistryInMemoryTest {

    @Test
    void listsSessionsWithAndWithoutExpired() {
        SessionRegistryInMemory r = new SessionRegistryInMemory();
        r.registerNewSession("s1", "alice");
        r.registerNewSession("s2", "alice");
        r.registerNewSession("s3", "bob");
        // Expiring marks the session but keeps it registered: it still counts when expired
        // sessions are included and drops out otherwise.
        r.getSessionInfo("s1").expireNow();
        assertEquals(2, r.getAllSessions("alice", true).length);
        SessionInfo[] live = r.getAllSessions("alice", false);
        assertEquals(1, live.length);
        assertEquals("s2", live[0].getSessionId());
        // Registering s3 again for alice moves it away from bob, and bob, left with no sessions,
        // disappears from the principals; getAllSessions then returns null rather than an empty
        // array.
        r.registerNewSession("s3", "alice");
        assertArrayEquals(new Object[]{"alice"}, r.getAllPrincipals());
        assertNull(r.getAllSessions("bob", true));
        assertThrows(IllegalArgumentException.class, () -> r.registerNewSession("", "carol"));
    }

    @Test
    void destroyedSessionIsRemovedThroughPublishedEvent() {
        // destory runs on a throwaway instance before and after, which only works if the state it
        // clears is shared; the publisher, built outside the context, reaches the registry through
        // that state.
        new ContextService().destory();
        StaticApplicationContext ctx = new StaticApplicationContext();
        try {
            ctx.registerSingleton("contextService", ContextService.class);
            ctx.registerSingleton("sessionRegistry", SessionRegistryInMemory.class);
            ctx.refresh();
            SessionRegistry r = ctx.getBean(SessionRegistry.class);
            r.registerNewSession("s1", "alice");
            r.registerNewSession("s2", "alice");
            HttpSessionEventPublisher publisher = new HttpSessionEventPublisher();
            // Destroying s1 removes it while alice keeps s2, and destroying her last session also
            // drops alice from the principals.
            publisher.sessionDestroyed(new HttpSessionEvent(new MockHttpSession(null, "s1")));
            assertNull(r.getSessionInfo("s1"));
            assertEquals(1, r.getAllSessions("alice", true).length);
            publisher.sessionDestroyed(new HttpSessionEvent(new MockHttpSession(null, "s2")));
            assertEquals(0, r.getAllPrincipals().length);
        } finally {
            ctx.close();
            new ContextService().destory();
        }
    }
}
