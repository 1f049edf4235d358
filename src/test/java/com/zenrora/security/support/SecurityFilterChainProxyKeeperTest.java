/*
 * Checks whether SecurityFilterChainProxyKeeper sends a request into the security chain. The
 * decision depends on the servlet path, the include and exclude patterns, and a context attribute
 * that switches the security feature on. The helper calls afterPropertiesSet and builds a fresh
 * context and request on every call, so one keeper can be asked about several paths.
 */
package com.zenrora.security.support;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

class SecurityFilterChainProxyKeeperTest {

    private static boolean allow(SecurityFilterChainProxyKeeper k, boolean feature, String path) throws Exception {
        k.afterPropertiesSet();
        MockServletContext ctx = new MockServletContext();
        if (feature) {
            ctx.setAttribute("ENABLE_SECURITY_FEATURE", Boolean.TRUE);
        }
        MockHttpServletRequest req = new MockHttpServletRequest(ctx, "GET", path);
        // Set explicitly, because the mock request does not derive the servlet path from the URI.
        req.setServletPath(path);
        return k.allow(req, new MockHttpServletResponse());
    }

    private static SecurityFilterChainProxyKeeper keeper(String[] include, String[] exclude) {
        SecurityFilterChainProxyKeeper k = new SecurityFilterChainProxyKeeper();
        k.setIncludeUrls(include);
        k.setExcludeUrls(exclude);
        return k;
    }

    @Test
    void includesAndExcludes() throws Exception {
        SecurityFilterChainProxyKeeper k = keeper(new String[] {"/api/**", "/list"}, new String[] {"/api/public/**"});
        assertTrue(allow(k, true, "/api/user"));
        // The include /list also matches this longer path ending in /list.
        assertTrue(allow(k, true, "/web/list"));
        // An exclude wins over a matching include.
        assertFalse(allow(k, true, "/api/public/x"));
        assertFalse(allow(k, true, "/web/page"));
        // With no excludes configured, a path outside the includes is still allowed.
        assertTrue(allow(keeper(new String[] {"/api/**"}, null), true, "/web/page"));
    }

    @Test
    void featureOffOrNoIncludesSkipsSecurity() throws Exception {
        assertFalse(allow(keeper(new String[] {"/api/**"}, null), false, "/api/user"));
        // Without include patterns nothing is allowed, even with the feature on.
        assertFalse(allow(keeper(null, null), true, "/api/user"));
        SecurityFilterChainProxyKeeper always = keeper(null, null);
        always.setAlwaysEnableSecurity(true);
        // Always-enable overrides both the missing feature flag and the missing includes.
        assertTrue(allow(always, false, "/api/user"));
    }
}
