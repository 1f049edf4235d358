/*
 * Runs SecurityContextIntegrationFilter inside ServletResponseWrappingFilter to check how an
 * authentication moves between the session, a signed field in a JSON body, and SecurityHolder. On
 * the way in, the filter lifts TokenInRequest and the business data out of the body and fills the
 * holder for the controller. On the way out, it stores the controller's authentication in the
 * session and adds it, signed, to a JSON response. The holder must be empty once a run ends.
 */
package com.zenrora.security.context;

import com.zenrora.infrastructure.REST.JsonUtil;
import com.zenrora.infrastructure.REST.MyMediaType;
import com.zenrora.infrastructure.util.ObjectUtil;
import com.zenrora.security.Authentication;
import com.zenrora.security.SecurityHolder;
import com.zenrora.security.provider.UsernamePasswordAuthenticationToken;
import com.zenrora.security.provider.anonymous.AnonymousAuthentication;
import com.zenrora.security.provider.encoding.ServletResponseWrappingFilter;
import com.zenrora.security.support.PlainTextContentRequestDataResolver;
import java.io.IOException;
import java.util.Map;
import javax.servlet.FilterChain;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.StreamUtils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

class SecurityContextIntegrationFilterTest {
    /**
     * Session attribute under which the filter keeps the authentication.
     */
    private static final String KEY = "securitySessionKey";
    private final MockHttpServletRequest req = new MockHttpServletRequest("POST", "/x");
    private final MockHttpServletResponse res = new MockHttpServletResponse();
    private final Authentication alice = new UsernamePasswordAuthenticationToken("alice", "pw", new String[]{"ROLE_USER"});
    private final Authentication bob = new UsernamePasswordAuthenticationToken("bob", "pw", new String[]{"ROLE_ADMIN"});
    /**
     * seenWith reuses the same filter instance that signed during run.
     */
    private final SecurityContextIntegrationFilter f = new SecurityContextIntegrationFilter();

    // the program's order: ServletResponseWrappingFilter, then this filter, then the controller
    private void run(FilterChain controller) throws Exception {
        // The resolver takes the data field from the JSON body and gives it to the controller as
        // the request's input stream.
        PlainTextContentRequestDataResolver resolver = new PlainTextContentRequestDataResolver();
        resolver.setDataKey("data");
        f.setBusinessResolver(resolver);
        new ServletResponseWrappingFilter().doFilter(req, res, (q, s) -> f.doFilter(q, s, controller));
        // The filter must clear the holder once the chain returns, so no authentication carries
        // over to later work on this thread.
        assertNull(SecurityHolder.getAuthentication());
    }

    /**
     * Writes a body marked as JSON, the kind of response the filter may extend with an
     * authentication field.
     */
    private static void json(ServletResponse s, String body) throws IOException {
        s.setContentType(MyMediaType.JSON);
        s.getWriter().write(body);
    }

    // what the controller sees for a request without session that carries the field in its body
    private Authentication seenWith(String authenticationField) throws Exception {
        // A fresh request with no session, so only the body field can supply the authentication.
        MockHttpServletRequest other = new MockHttpServletRequest("POST", "/x");
        other.setContentType(MyMediaType.JSON);
        other.setContent(("{\"authentication\":\"" + authenticationField + "\"}").getBytes(UTF_8));
        // The array lets the lambda record the holder while the chain runs, since the holder is
        // cleared after doFilter.
        Authentication[] seen = new Authentication[1];
        f.doFilter(other, new MockHttpServletResponse(), (q, s) -> seen[0] = SecurityHolder.getAuthentication());
        return seen[0];
    }

    @Test
    void bodyAuthenticationTokenAndBusinessDataInNewAuthenticationOut() throws Exception {
        req.setContentType(MyMediaType.JSON);
        req.setContent("{\"TokenInRequest\":\"tk\",\"data\":{\"a\":1}}".getBytes(UTF_8));
        run((q, s) -> {
            // TokenInRequest is moved from the body into a request attribute, and the controller's
            // input stream holds only the data object.
            assertEquals("tk", q.getAttribute("TokenInRequest"));
            assertEquals("{\"a\":1}", StreamUtils.copyToString(q.getInputStream(), UTF_8));
            SecurityHolder.setAuthentication(bob);
            json(s, "{\"r\":1}");
        });
        Map<?, ?> body = JsonUtil.jsonStringToMap(res.getContentAsString());
        assertEquals(1, body.get("r"));
        // The response gains an authentication field beside the controller's own r, and the same
        // object is also stored in the session.
        String signed = (String) body.get("authentication");
        assertSame(bob, req.getSession(false).getAttribute(KEY));
        assertEquals(bob, seenWith(signed));
        // only what this filter signed is taken: not a plain or an altered serialization
        assertNull(seenWith(ObjectUtil.serializeToString(alice)));
        // The part after the last '.' is the signature, taken here from bob's token and joined to
        // alice's serialization.
        assertNull(seenWith(ObjectUtil.serializeToString(alice) + signed.substring(signed.lastIndexOf('.'))));
    }

    @Test
    void sessionAuthenticationReadAndAnonymousNotStored() throws Exception {
        req.getSession().setAttribute(KEY, alice);
        run((q, s) -> {
            // The session's copy is placed in the holder as the very same instance.
            assertSame(alice, SecurityHolder.getAuthentication());
            // An anonymous authentication set by the controller is not stored, so alice stays in
            // the session, and it is not added to the body, which stays {}.
            SecurityHolder.setAuthentication(new AnonymousAuthentication("k", "anon", new String[]{"ROLE_ANONYMOUS"}));
            json(s, "{}");
        });
        assertSame(alice, req.getSession().getAttribute(KEY));
        assertEquals("{}", res.getContentAsString());
    }

    @Test
    void redirectStoresIntoSessionBeforeItLeaves() throws Exception {
        // sendRedirect commits the response before the chain returns, so the session check runs
        // inside the controller to show that storing happened at the redirect.
        run((q, s) -> {
            SecurityHolder.setAuthentication(bob);
            ((HttpServletResponse) s).sendRedirect("/home");
            assertSame(bob, ((HttpServletRequest) q).getSession().getAttribute(KEY));
        });
        assertEquals("/home", res.getRedirectedUrl());
    }
}
