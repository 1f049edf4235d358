/*
 * Checks that ParameterDisplayConsole passes a JSON request through unchanged when only the
 * security flag is set. Once the console-print flag is also set in the servlet context, it wraps
 * the request in a GenericRequestWrapper that holds the body bytes.
 */
package com.zenrora.infrastructure.console;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrora.infrastructure.interceptor.support.GenericRequestWrapper;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class ParameterDisplayConsoleTest {

    @Test
    void wrapsJsonRequestsOnlyWhenParameterPrintIsEnabled() throws Exception {
        ParameterDisplayConsole console = new ParameterDisplayConsole();
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/resource/public");
        request.setContentType("application/json");
        request.setContent("{\"a\":\"b\"}".getBytes("UTF-8"));
        // The security flag alone must not trigger wrapping, so the chain receives the very same
        // request object.
        request.getServletContext().setAttribute("ENABLE_SECURITY_FEATURE", Boolean.TRUE);
        MockFilterChain chain = new MockFilterChain();
        console.doFilter(request, new MockHttpServletResponse(), chain);
        assertSame(request, chain.getRequest());

        // The flags are read from the servlet context on each call, so adding the print flag
        // changes the next pass on the same request.
        request.getServletContext().setAttribute("ENABLE_PARAMETER_CONSOLE_PRINT", Boolean.TRUE);
        chain = new MockFilterChain();
        console.doFilter(request, new MockHttpServletResponse(), chain);
        assertEquals("{\"a\":\"b\"}", new String(((GenericRequestWrapper) chain.getRequest()).getRequestData(), "UTF-8"));
    }
}
