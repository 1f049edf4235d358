/*
 * Authorizes each request against url-based rules. It looks up the attributes for the request,
 * requires a current Authentication from SecurityHolder, and lets the AccessDecider allow or
 * throw. After a grant it may swap in a run-as token for the rest of the chain, restoring the
 * original afterwards. Every failure leaves this filter as an exception.
 */
package com.zenrora.security.interceptor.web;

import com.zenrora.infrastructure.interceptor.FilterInvocation;
import com.zenrora.security.AccessDecider;
import com.zenrora.security.Authentication;
import com.zenrora.security.ConfigAttributeDefinition;
import com.zenrora.security.InsufficientAuthenticationException;
import com.zenrora.security.RunAsManager;
import com.zenrora.security.SecurityHolder;
import com.zenrora.security.runas.NullRunAsManager;
import com.zenrora.security.ui.FilterChainOrder;
import com.zenrora.security.ui.SecurityFilter;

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
 * 按 URL 定义的配置属性, 由 accessDecider 决定当前认证对象能否访问
 */
public class FilterSecurityInterceptor extends SecurityFilter implements InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(FilterSecurityInterceptor.class);

    private FilterInvocationDefinitionSource objectDefinitionSource;
    private AccessDecider accessDecider;
    /**
     * Preset so that no manager has to be configured; afterPropertiesSet does not check this
     * field.
     */
    private RunAsManager runAsManager = new NullRunAsManager();

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(objectDefinitionSource, "objectDefinitionSource 必须设置");
        Assert.notNull(accessDecider, "accessDecider 必须设置");
    }

    @Override
    protected void doFilterHttp(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        FilterInvocation fi = new FilterInvocation(request, response, chain);
        ConfigAttributeDefinition attributes = objectDefinitionSource.getAttributes(fi);
        // No attributes means the url is unprotected, so the request passes with no authentication
        // check at all.
        if (null == attributes) {
            chain.doFilter(request, response);
            return;
        }
        Authentication authentication = SecurityHolder.getAuthentication();
        // Checked before deciding, so the decider never receives null; the exception propagates
        // out of this filter.
        if (null == authentication) {
            throw new InsufficientAuthenticationException("访问 " + fi.getRequestUrl(false) + " 需要认证");
        }
        // Returns only when access is granted. A denial is thrown, and the chain below is never
        // invoked.
        accessDecider.decide(authentication, fi, attributes);
        log.debug("授权通过: {} 访问 {}", authentication.getName(), fi.getRequestUrl(false));

        Authentication runAs = runAsManager.buildRunAs(authentication, fi, attributes);
        // null means no substitution, so the chain runs with the current token unchanged.
        if (null == runAs) {
            chain.doFilter(request, response);
            return;
        }
        // The run-as token is what everything further down this thread's chain sees.
        SecurityHolder.setAuthentication(runAs);
        try {
            chain.doFilter(request, response);
        } finally {
            // Restores the original token even if the chain throws, so later code on this thread
            // sees the caller's own identity again.
            SecurityHolder.setAuthentication(authentication);
        }
    }

    public int getOrder() {
        // The same value for every instance, taken from FilterChainOrder, so this filter's
        // position does not depend on configuration.
        return FilterChainOrder.FILTER_SECURITY_INTERCEPTOR;
    }

    public void setObjectDefinitionSource(FilterInvocationDefinitionSource objectDefinitionSource) {
        this.objectDefinitionSource = objectDefinitionSource;
    }

    public void setAccessDecider(AccessDecider accessDecider) {
        this.accessDecider = accessDecider;
    }

    public void setRunAsManager(RunAsManager runAsManager) {
        this.runAsManager = runAsManager;
    }
}
