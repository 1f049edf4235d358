/*
 * Checks how SavedRequest matches requests and rebuilds their URLs, using requests that differ
 * only in scheme, port and query. A saved request matches another only when these parts agree. The
 * full URL leaves the port out exactly when it is the scheme's default: 80 for http, 443 for
 * https.
 */
package com.zenrora.security.ui.webapp;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class SavedRequestTest {

    static MockHttpServletRequest req(String scheme, int port, String query) {
        MockHttpServletRequest r = new MockHttpServletRequest("GET", "/app/r");
        r.setScheme(scheme);
        r.setServerName("example.org");
        r.setServerPort(port);
        r.setContextPath("/app");
        r.setServletPath("/r");
        r.setQueryString(query);
        return r;
    }

    static String url(String scheme, int port, String query) {
        return new SavedRequest(req(scheme, port, query)).getFullRequestUrl();
    }

    @Test
    void matchesOnlyTheSameRequest() {
        SavedRequest saved = new SavedRequest(req("http", 8080, "a=1"));
        assertTrue(saved.match(req("http", 8080, "a=1")));
        assertFalse(saved.match(req("http", 8080, "a=2")));
        // Only the port differs here, and that alone is enough to fail the match.
        assertFalse(saved.match(req("http", 8081, "a=1")));
    }

    @Test
    void fullUrlLeavesOutDefaultPort() {
        assertEquals("http://example.org/app/r?a=1", url("http", 80, "a=1"));
        // A null query string adds no question mark.
        assertEquals("https://example.org/app/r", url("https", 443, null));
        assertEquals("https://example.org:8443/app/r", url("https", 8443, null));
        // 443 is only the default for https, so with http it stays in the URL.
        assertEquals("http://example.org:443/app/r", url("http", 443, null));
    }
}
