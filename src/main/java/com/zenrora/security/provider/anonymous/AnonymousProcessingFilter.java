/*
 * Servlet filter that stores an anonymous authentication, built from its key, principal and
 * authorities, when SecurityHolder holds none, and then always passes the request on. The key must
 * be set before requests arrive, because the anonymous constructor throws on a blank key;
 * afterPropertiesSet checks this at startup.
 */
package com.zenrora.security.provider.anonymous;

import com.zenrora.security.SecurityHolder;
import com.zenrora.security.ui.FilterChainOrder;
import com.zenrora.security.ui.SecurityFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * 当前没有认证对象时放入一个匿名认证对象
 */
public class AnonymousProcessingFilter extends SecurityFilter implements InitializingBean {

    private String key;
    private Object principal = "anonymousUser";
    private String[] authorities = {"ROLE_ANONYMOUS"};

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.hasText(key, "key 必须设置");
    }

    @Override
    protected void doFilterHttp(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        // An existing authentication, such as a logged-in user's, is never replaced; only an empty
        // holder gets the anonymous one.
        if (null == SecurityHolder.getAuthentication()) {
            SecurityHolder.setAuthentication(new AnonymousAuthentication(key, principal, authorities));
        }
        chain.doFilter(request, response);
    }

    public int getOrder() {
        // Places this filter after token validation and before exception translation.
        return FilterChainOrder.ANONYMOUS_PROCESSING_FILTER;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPrincipal(Object principal) {
        this.principal = principal;
    }

    public void setAuthorities(String[] authorities) {
        this.authorities = authorities;
    }
}
