/*
 * Runs ServletResponseWrappingFilter around a stub chain that sets a header, a content type and a
 * body, then inspects what reached the real response. With encryption on and a JSON body, the
 * output must decrypt back to the original data through AESContentRequestDataResolver holding the
 * same key. Other content types, or a disabled flag, must leave the body unchanged.
 */
package com.zenrora.security.provider.encoding;

import com.zenrora.infrastructure.REST.JsonUtil;
import com.zenrora.infrastructure.REST.MyMediaType;
import com.zenrora.security.support.AESContentRequestDataResolver;
import java.util.Collections;
import javax.servlet.http.HttpServletResponse;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.junit.jupiter.api.Assertions.*;

class ServletResponseWrappingFilterTest {

    /**
     * Builds a fresh filter on every call, so settings never carry over between cases. The key is
     * set and afterPropertiesSet is called before any filtering.
     */
    private static MockHttpServletResponse run(boolean encrypt, String type, String body) throws Exception {
        ServletResponseWrappingFilter f = new ServletResponseWrappingFilter();
        f.setEnabledEncryptOutput(encrypt);
        f.setSecretKey("k3y");
        f.afterPropertiesSet();
        MockHttpServletResponse res = new MockHttpServletResponse();
        f.doFilter(new MockHttpServletRequest(), res, (q, s) -> {
            ((HttpServletResponse) s).setHeader("X-H", "v");
            s.setContentType(type);
            s.getWriter().write(body);
        });
        return res;
    }

    @Test
    void jsonEncryptedAndResolvedWithSameKey() throws Exception {
        // The non-ASCII character checks that the encrypt and resolve round trip keeps the text
        // intact.
        MockHttpServletResponse res = run(true, MyMediaType.JSON, "{\"a\":\"中\"}");
        assertEquals("v", res.getHeader("X-H"));
        assertEquals(MyMediaType.JSON, res.getContentType());
        AESContentRequestDataResolver resolver = new AESContentRequestDataResolver();
        resolver.setSecretKey("k3y");
        resolver.afterPropertiesSet();
        // The encrypted body is itself JSON, and its parsed map is what the resolver decrypts.
        assertEquals(Collections.singletonMap("a", "中"), resolver.resolve(JsonUtil.jsonStringToMap(res.getContentAsString())));
    }

    @Test
    void plainWhenNotJsonOrDisabledAndKeyRequiredWhenEnabled() throws Exception {
        assertEquals("plain", run(true, MyMediaType.TEXT, "plain").getContentAsString());
        assertEquals("{}", run(false, MyMediaType.JSON, "{}").getContentAsString());
        ServletResponseWrappingFilter noKey = new ServletResponseWrappingFilter();
        noKey.setEnabledEncryptOutput(true);
        // Turning encryption on without a key fails at setup rather than on the first request.
        assertThrows(IllegalArgumentException.class, noKey::afterPropertiesSet);
    }
}
