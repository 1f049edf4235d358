/*
 * Base for the security filters: doFilter casts both arguments to their HTTP types and hands them
 * to doFilterHttp, while subclasses supply Ordered.getOrder for the position. init and destroy do
 * nothing.
 */
package com.zenrora.security.ui;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.Ordered;

/**
 * 安全过滤器基类: 只处理 http 请求, 由 getOrder() 决定在过滤器链中的位置.
 */
public abstract class SecurityFilter implements Filter, Ordered {

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // A non-HTTP request or response fails here with ClassCastException, so subclasses only
        // ever receive HTTP objects.
        doFilterHttp((HttpServletRequest) request, (HttpServletResponse) response, chain);
    }

    protected abstract void doFilterHttp(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException;

    @Override
    public void destroy() {
    }
}
