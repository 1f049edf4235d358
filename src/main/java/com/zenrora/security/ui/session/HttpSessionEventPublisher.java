/*
 * Turns servlet session lifecycle callbacks into Spring application events, so Spring listeners
 * can react to sessions without registering as servlet listeners. Each container callback wraps
 * the session in a created or destroyed event. The event is then published through the context
 * returned by ContextService.getContext().
 */
package com.zenrora.security.ui.session;

import com.zenrora.infrastructure.context.ContextService;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class HttpSessionEventPublisher implements HttpSessionListener {
    private static final Logger log = LoggerFactory.getLogger(HttpSessionEventPublisher.class);

    private ApplicationContext getContext(ServletContext servletContext) {
        return WebApplicationContextUtils.getWebApplicationContext(servletContext);
    }

    public void sessionCreated(HttpSessionEvent se) {
        HttpSessionCreatedEvent e = new HttpSessionCreatedEvent(se.getSession());
        // The isDebugEnabled guard skips building the message string, and with it the call to the
        // event's toString, when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("播送事件: " + e);
        }

        ContextService.getContext().publishEvent(e);
    }

    public void sessionDestroyed(HttpSessionEvent se) {
        HttpSessionDestroyedEvent e = new HttpSessionDestroyedEvent(se.getSession());
        if (log.isDebugEnabled()) {
            log.debug("播送事件: " + e);
        }
        ContextService.getContext().publishEvent(e);
    }
}
