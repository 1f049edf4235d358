/*
 * Checks where AuthenticationProcessingFilterEntryPoint sends an unauthenticated request: to the
 * page mapped to the exception's class, or else to the default page. With server-side redirect the
 * request is forwarded inside the app. Otherwise the client gets an absolute redirect under the
 * context path, using https when that is forced. Every call must also leave the exception on the
 * request as securityLastException.
 */
package com.zenrora.security.ui.webapp;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrora.security.AuthenticationException;
import com.zenrora.security.BadCredentialsException;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class AuthenticationProcessingFilterEntryPointTest {

    private static MockHttpServletResponse commence(boolean forward, boolean https, AuthenticationException ex)
            throws Exception {
        AuthenticationProcessingFilterEntryPoint ep = new AuthenticationProcessingFilterEntryPoint();
        Properties mappings = new Properties();
        mappings.setProperty(BadCredentialsException.class.getName(), "/login/bad.jsp");
        ep.setExceptionMappings(mappings);
        ep.setDefaultRedirct("/login.jsp");
        ep.setServerSideRedirect(forward);
        ep.setForceHttps(https);
        ep.afterPropertiesSet();
        MockHttpServletRequest req = new MockHttpServletRequest("GET", "/app/secret");
        req.setContextPath("/app");
        MockHttpServletResponse res = new MockHttpServletResponse();
        ep.commence(req, res, ex);
        assertSame(ex, req.getAttribute("securityLastException"));
        return res;
    }

    @Test
    void forwardsToMappedPage() throws Exception {
        assertEquals("/login/bad.jsp", commence(true, false, new BadCredentialsException("x")).getForwardedUrl());
        // An exception class with no mapping falls back to the default page.
        assertEquals("/login.jsp", commence(true, false, new AuthenticationException("x")).getForwardedUrl());
    }

    @Test
    void redirectsToMappedPageUnderContextPath() throws Exception {
        assertEquals("http://localhost/app/login/bad.jsp",
                commence(false, false, new BadCredentialsException("x")).getRedirectedUrl());
        assertEquals("https://localhost/app/login.jsp",
                commence(false, true, new AuthenticationException("x")).getRedirectedUrl());
        // The mock request is plain http, so forcing https turns the forward into a redirect to
        // the https context root rather than to the login page.
        assertEquals("https://localhost/app", commence(true, true, new AuthenticationException("x")).getRedirectedUrl());
    }
}
