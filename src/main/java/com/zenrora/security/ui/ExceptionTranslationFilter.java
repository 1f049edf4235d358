/*
 * Wraps the rest of the filter chain and turns security exceptions thrown below it into responses.
 * An authentication failure, or a denial for a missing or anonymous authentication, saves the
 * request and starts authentication through the entry point. A denial for any other authentication
 * forwards to accessDeniedUrl with status 403, and exceptions of other types pass through
 * untouched.
 */
package com.zenrora.security.ui;

import com.zenrora.security.AccessDeniedException;
import com.zenrora.security.AuthenticationException;
import com.zenrora.security.AuthenticationTrust;
import com.zenrora.security.InsufficientAuthenticationException;
import com.zenrora.security.SecurityHolder;
import com.zenrora.security.ui.webapp.SavedRequest;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * 把过滤器链中的认证异常交给 authenticationEntryPoint, 把已认证用户的拒绝访问转到 accessDeniedUrl
 */
public class ExceptionTranslationFilter extends SecurityFilter implements InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(ExceptionTranslationFilter.class);

    private AuthenticationEntryPoint authenticationEntryPoint;
    private String accessDeniedUrl;
    /**
     * Decides whether a denied authentication counts as anonymous; it can be replaced through
     * setTrust.
     */
    private AuthenticationTrust trust = new AuthenticationTrust();

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(authenticationEntryPoint, "authenticationEntryPoint 必须设置");
        Assert.hasText(accessDeniedUrl, "accessDeniedUrl 必须设置");
    }

    @Override
    protected void doFilterHttp(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        try {
            chain.doFilter(request, response);
        } catch (AuthenticationException e) {
            log.debug("认证异常, 转到认证入口: {}", e.getMessage());
            startAuthentication(request, response, e);
        } catch (AccessDeniedException e) {
            // A denied anonymous or missing user is sent to log in instead of to the denied page,
            // by turning the denial into an InsufficientAuthenticationException.
            if (null == SecurityHolder.getAuthentication() || trust.isAnonymous(SecurityHolder.getAuthentication())) {
                startAuthentication(request, response, new InsufficientAuthenticationException(e.getMessage()));
                return;
            }
            log.debug("拒绝访问, 转到: {}", accessDeniedUrl);
            // Uses the key that AbstractProcessingFilter also writes, so the denied page can read
            // the exception from the request.
            request.setAttribute("securityLastException", e);
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            request.getRequestDispatcher(accessDeniedUrl).forward(request, response);
        }
    }

    private void startAuthentication(HttpServletRequest request, HttpServletResponse response, AuthenticationException reason) throws IOException, ServletException {
        // getSession() creates a session when none exists, so the saved request is kept for the
        // login filter to find after authentication.
        request.getSession().setAttribute(AbstractProcessingFilter.SAVED_REQUEST_KEY, new SavedRequest(request));
        // Clearing the holder drops any anonymous or rejected authentication before the entry
        // point runs.
        SecurityHolder.setAuthentication(null);
        authenticationEntryPoint.commence(request, response, reason);
    }

    public int getOrder() {
        return FilterChainOrder.EXCEPTION_TRANSLATION_FILTER;
    }

    public void setAuthenticationEntryPoint(AuthenticationEntryPoint authenticationEntryPoint) {
        this.authenticationEntryPoint = authenticationEntryPoint;
    }

    public void setAccessDeniedUrl(String accessDeniedUrl) {
        this.accessDeniedUrl = accessDeniedUrl;
    }

    public void setTrust(AuthenticationTrust trust) {
        this.trust = trust;
    }
}
