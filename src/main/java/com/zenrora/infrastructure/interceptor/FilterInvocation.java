/*
 * Bundles one filter call's request, response and chain, with a helper that rebuilds the request
 * path for matching and logging.
 */
package com.zenrora.infrastructure.interceptor;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 一次过滤器调用: 请求, 响应和过滤器链
 */
public class FilterInvocation {

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final FilterChain chain;

    public FilterInvocation(ServletRequest request, ServletResponse response, FilterChain chain) {
        // The casts happen at construction, so a non-HTTP request or response fails here with
        // ClassCastException.
        this.request = (HttpServletRequest) request;
        this.response = (HttpServletResponse) response;
        this.chain = chain;
    }

    public HttpServletRequest getHttpRequest() {
        return request;
    }

    public HttpServletResponse getHttpResponse() {
        return response;
    }

    public FilterChain getChain() {
        return chain;
    }

    /**
     * servletPath + pathInfo, 需要时再加上 "?" + queryString
     */
    public String getRequestUrl(boolean withQueryString) {
        // The context path is left out. With servletPath "/app", pathInfo "/users/7" and query
        // "a=1", the result is "/app/users/7?a=1" when withQueryString is true and "/app/users/7"
        // when it is false.
        StringBuilder url = new StringBuilder(request.getServletPath());
        // pathInfo is null when there is no extra path beyond the servlet path.
        if (null != request.getPathInfo()) {
            url.append(request.getPathInfo());
        }
        if (withQueryString && null != request.getQueryString()) {
            url.append('?').append(request.getQueryString());
        }
        return url.toString();
    }
}
