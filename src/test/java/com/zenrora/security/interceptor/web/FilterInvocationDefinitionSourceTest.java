/*
 * Builds FilterInvocationDefinitionSource objects from text through the property editor, then
 * checks which config attributes a request URL gets. Rules are pattern=attributes lines tried in
 * order, and the first match wins. Directive lines select Ant patterns or lowercase the URL, and
 * lines beginning with // are skipped. Regex rules see the query string; Ant rules do not.
 */
package com.zenrora.security.interceptor.web;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrora.infrastructure.interceptor.FilterInvocation;
import com.zenrora.security.ConfigAttributeDefinition;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class FilterInvocationDefinitionSourceTest {

    static FilterInvocationDefinitionSource source(String text) {
        FilterInvocationDefinitionSourceEditor editor = new FilterInvocationDefinitionSourceEditor();
        editor.setAsText(text);
        return (FilterInvocationDefinitionSource) editor.getValue();
    }

    /**
     * Returns the attribute list's text, or null when no rule matches the request's servlet path
     * and query.
     */
    static String lookup(FilterInvocationDefinitionSource s, String path, String query) {
        MockHttpServletRequest req = new MockHttpServletRequest();
        req.setServletPath(path);
        req.setQueryString(query);
        ConfigAttributeDefinition cad = s.getAttributes(new FilterInvocation(req, null, null));
        return cad == null ? null : cad.toString();
    }

    @Test
    void antRulesLowerCaseDropQueryAndFirstMatchWins() {
        FilterInvocationDefinitionSource s = source("PATTERN_TYPE_ANT\nCONVERT_URL_TO_LOWCASE_BEFORE_COMPARISON\n"
                + "// /resource/user=ROLE_X\n/resource/supervisor=ROLE_SUPERVISOR\n"
                + "/Resource/User=ROLE_USER,ROLE_SUPERVISOR\n/resource/**=ROLE_ANONYMOUS\n");
        // The query a=1 is dropped before Ant matching, so the exact-path rule still matches.
        assertEquals("[ROLE_SUPERVISOR]", lookup(s, "/resource/supervisor", "a=1"));
        // URL and pattern are both lowercased, so /RESOURCE/user hits the rule written as
        // /Resource/User, and the commented ROLE_X line has no effect.
        assertEquals("[ROLE_USER, ROLE_SUPERVISOR]", lookup(s, "/RESOURCE/user", null));
        assertEquals("[ROLE_ANONYMOUS]", lookup(s, "/resource/supervisor/x", null));
        assertNull(lookup(s, "/other", null));
    }

    @Test
    void regexRulesMatchWholeUrlWithQuery() {
        // The first pattern contains = itself, yet ROLE_ADMIN still parses as its attribute, and
        // \\? matches the literal ? that joins path and query.
        FilterInvocationDefinitionSource s = source("/api/.*\\?debug=.*=ROLE_ADMIN\n/api/.*=ROLE_USER");
        assertEquals("[ROLE_ADMIN]", lookup(s, "/api/x", "debug=1"));
        assertEquals("[ROLE_USER]", lookup(s, "/api/x", null));
        // Without the lowercase directive, matching is case-sensitive, and the regex must match
        // from the start of the URL.
        assertNull(lookup(s, "/API/x", null));
        assertNull(lookup(s, "/v1/api/x", null));
        s = source("CONVERT_URL_TO_LOWCASE_BEFORE_COMPARISON\n/Admin/.*=ROLE_ADMIN");
        assertEquals("[ROLE_ADMIN]", lookup(s, "/ADMIN/Page", null));
    }

    @Test
    void malformedTextAndWrongObjectsAreRejected() {
        // A doubled =, an attribute on a directive line, and a blank attribute list are all
        // refused.
        for (String bad : new String[]{"/a==ROLE_A", "PATTERN_TYPE_ANT=ROLE_A", "/a= "}) {
            assertThrows(IllegalArgumentException.class, () -> source(bad), bad);
        }
        // Blank text yields a source with no rules, so every lookup gives null.
        FilterInvocationDefinitionSource empty = source(" ");
        assertNull(lookup(empty, "/a", null));
        // getAttributes accepts only a FilterInvocation and refuses a plain string.
        assertThrows(IllegalArgumentException.class, () -> empty.getAttributes("/a"));
    }
}
