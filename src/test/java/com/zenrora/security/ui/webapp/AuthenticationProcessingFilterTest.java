/*
 * Drives AuthenticationProcessingFilter end to end, with a DAO provider behind a ProviderManager,
 * an in-memory session registry and mappings from exceptions to URLs. Forwards happen on the
 * server side, so each outcome is read from the forwarded URL. Requests to /security_check are
 * authenticated from form or JSON parameters, and any other request goes down the chain. Failures
 * are counted in the session, and past the limit a check code stored in the session must match the
 * one submitted. SecurityHolder is cleared after each test because a successful login leaves its
 * result there.
 */
package com.zenrora.security.ui.webapp;

import com.zenrora.infrastructure.REST.MyMediaType;
import com.zenrora.infrastructure.interceptor.support.GenericRequestWrapper;
import com.zenrora.security.*;
import com.zenrora.security.concurrent.SessionRegistryInMemory;
import com.zenrora.security.provider.ProviderManager;
import com.zenrora.security.provider.dao.DaoAuthenticationProvider;
import com.zenrora.security.ui.WebAuthenticationDetails;
import com.zenrora.security.userdetails.User;
import java.util.Collections;
import java.util.Properties;
import javax.servlet.http.HttpServletRequest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

class AuthenticationProcessingFilterTest {
    private final AuthenticationProcessingFilter filter = new AuthenticationProcessingFilter();
    private final SessionRegistryInMemory registry = new SessionRegistryInMemory();
    /**
     * One session shared by every form() call, so the failure count and the check code carry over
     * between logins within a test.
     */
    private final MockHttpSession session = new MockHttpSession();

    @BeforeEach
    void setUp() throws Exception {
        DaoAuthenticationProvider dao = new DaoAuthenticationProvider();
        // every name exists with password "pw"; "ann" is locked
        dao.setUserDetailService(n -> new User(n, "pw", true, false, false, "ann".equals(n), new String[]{"ROLE_USER"}));
        ProviderManager manager = new ProviderManager();
        manager.setProviders(Collections.singletonList(dao));
        filter.setAuthenticationManager(manager);
        filter.setParamResolver(new FormRequestParameterResolver());
        filter.setAuthenticationDetailsClass(WebAuthenticationDetails.class);
        filter.setSessionRegistry(registry);
        filter.setServerSideRedirect(true);
        filter.setDefaultTargetUrl("/ok");
        filter.setAuthenticationFailureUrl("/fail");
        Properties mappings = new Properties();
        mappings.setProperty(BadCredentialsException.class.getName(), "/bad");
        mappings.setProperty(BadCredentialsAndTryCheckCodeException.class.getName(), "/try");
        mappings.setProperty(QCodeAuthenticationException.class.getName(), "/qcode");
        filter.setExceptionMappings(mappings);
        filter.setCheckCodeResolver(new SimpleCheckCodeResolver());
        // With a limit of 2, the second failed login without a code maps to /try, and from then on
        // a matching session code is required. For example: tom/x twice gives /bad then /try, and
        // the third attempt needs a code.
        filter.setWithoutCheckCodeLoginLimit(2);
        filter.afterPropertiesSet();
    }

    @AfterEach
    void clear() {
        SecurityHolder.setAuthentication(null);
    }

    /**
     * The URI includes the context path, which is also set on the request, as a container would
     * do.
     */
    private MockHttpServletRequest request(String uri, String type) {
        MockHttpServletRequest req = new MockHttpServletRequest("POST", "/app" + uri);
        req.setContextPath("/app");
        req.setContentType(type);
        return req;
    }

    private String send(HttpServletRequest req) throws Exception {
        MockHttpServletResponse res = new MockHttpServletResponse();
        // The chain stub marks the response, so a request the filter passed on can be told apart
        // from a forward.
        filter.doFilter(req, res, (q, s) -> res.setForwardedUrl("passed on"));
        return res.getForwardedUrl();
    }

    private String form(String user, String password, String code) throws Exception {
        MockHttpServletRequest req = request("/security_check", MyMediaType.FORM);
        req.setSession(session);
        req.setParameter("usernameInput", user);
        req.setParameter("passwordInput", password);
        req.setParameter("checkCodeInput", code);
        return send(req);
    }

    @Test
    void jsonLoginForwardsToTargetAndHoldsResult() throws Exception {
        filter.setParamResolver(new JsonRequestParameterResolver());
        MockHttpServletRequest req = request("/security_check", MyMediaType.JSON);
        // The username is padded with spaces, and the assertions below expect the trimmed name
        // tom.
        req.setContent("{\"usernameInput\":\" tom \",\"passwordInput\":\"pw\",\"clientIdInput\":\"c1\"}".getBytes(UTF_8));
        assertEquals("/ok", send(new GenericRequestWrapper(req, true)));
        Authentication a = SecurityHolder.getAuthentication();
        assertTrue(a.isAuthenticated());
        assertEquals("tom", a.getName());
        // The details built from the request carry the session id, and the registry recorded the
        // principal under that id.
        String sessionId = ((WebAuthenticationDetails) a.getDetails()).getSessionId();
        assertEquals("tom", registry.getSessionInfo(sessionId).getPrincipal());
    }

    @Test
    void failuresCountedThenCheckCodeRequired() throws Exception {
        assertEquals("/bad", form("tom", "x", ""));
        assertNull(SecurityHolder.getAuthentication());
        // The last failure is also kept on the session.
        assertInstanceOf(BadCredentialsException.class, session.getAttribute("securityLastException"));
        assertEquals("/try", form("tom", "x", ""));
        assertEquals("/bad", form("tom", "pw", "abc")); // no expected code in the session yet
        session.setAttribute("checkCodeInput", "AbC");
        // A session code that does not match gives the check-code failure even with the right
        // password.
        assertEquals("/qcode", form("tom", "pw", "xyz"));
        assertEquals("/bad", form("tom", "pw", "abc")); // the wrong try used the code up
        session.setAttribute("checkCodeInput", "AbC");
        // The code matches despite the different case (AbC against abc), but the wrong password
        // still fails.
        assertEquals("/bad", form("tom", "x", "abc"));
        assertEquals("/bad", form("tom", "pw", "")); // a right code alone does not reset the count
        session.setAttribute("checkCodeInput", "AbC");
        // With code and password both right, the login succeeds and the failure count is removed
        // from the session.
        assertEquals("/ok", form("tom", "pw", "abc"));
        assertNull(session.getAttribute("tryCount"));
    }

    @Test
    void otherUrlPassesOnAndUnmappedFailureGoesToFailureUrl() throws Exception {
        // Only the login URL is processed, so /page reaches the chain stub.
        assertEquals("passed on", send(request("/page", MyMediaType.FORM)));
        // ann is locked, and LockedException has no mapping, so the general failure URL is used.
        assertEquals("/fail", form("ann", "pw", ""));
        // A request with no session, and with session creation disabled, still fails to the mapped
        // page.
        filter.setAllowSessionCreation(false);
        MockHttpServletRequest noSession = request("/security_check", MyMediaType.FORM);
        noSession.setParameter("usernameInput", "tom");
        noSession.setParameter("passwordInput", "x");
        assertEquals("/bad", send(noSession));
    }
}
