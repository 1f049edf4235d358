/*
 * Starts WebAppContextListener on a mock servlet context whose webAppPreparing parameter holds
 * line-based definitions, then checks the flags stored as context attributes and the preferences
 * loaded. Flag lines are bare names, and lines starting with // are ignored. A preference line
 * takes semicolon-separated locations whose ${} placeholders are filled from system properties.
 */
package com.zenrora.infrastructure.web;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrora.infrastructure.context.Preference;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.servlet.ServletContextEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockServletContext;

class WebAppContextListenerTest {

    /**
     * Each call builds a fresh context, so the flags from one start never appear in another.
     */
    private static MockServletContext start(String definition) {
        MockServletContext ctx = new MockServletContext();
        ctx.addInitParameter("webAppPreparing", definition);
        new WebAppContextListener().contextInitialized(new ServletContextEvent(ctx));
        return ctx;
    }

    @Test
    void setsFlagsAndLoadsPreferencesFromResolvedLocations(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("a.properties"), "tinfra.key = 值\n".getBytes("UTF-8"));
        // Sets a JVM-wide system property, so the second location's placeholder resolves to the
        // temp directory.
        System.setProperty("tinfra.conf", dir.toString());
        // the unresolved location is skipped, the next one still loads
        MockServletContext ctx = start("ENABLE_SECURITY_FEATURE\n// note\n"
                + "preference=file:${tinfra.unset.prop}/b.properties;file:${tinfra.conf}/a.properties\nother=x\n");
        assertEquals(Boolean.TRUE, ctx.getAttribute(WebAppContextListener.ENABLE_SECURITY_FEATURE));
        assertNull(ctx.getAttribute(WebAppContextListener.ENABLE_PARAMETER_CONSOLE_PRINT));
        // The non-ASCII value comes back intact, so the file is decoded as UTF-8.
        assertEquals("值", Preference.current().getString("tinfra.key", null));
        assertEquals(Boolean.TRUE, start("ENABLE_PARAMETER_CONSOLE_PRINT").getAttribute(
                WebAppContextListener.ENABLE_PARAMETER_CONSOLE_PRINT));
    }

    @Test
    void rejectsMalformedLines() {
        // A flag given a value, a doubled =, an empty value and a missing key must all throw; bad
        // is passed as the assertion message to show which input failed.
        for (String bad : new String[] {"ENABLE_SECURITY_FEATURE=true", "preference==x", "preference=", "= x"}) {
            assertThrows(IllegalArgumentException.class, () -> start(bad), bad);
        }
    }
}
