/*
 * Runs an ordered list of servlet filters ahead of the container's own chain, but only for
 * requests the keeper admits. Setup checks that both collaborators are set and sorts a private
 * copy of the filter list once. Each admitted request then walks that list through a throwaway
 * chain whose cursor advances on every call. After the last filter, control passes to the
 * container chain.
 */
package com.zenrora.infrastructure.interceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;
import org.springframework.util.Assert;

/**
 * 安全过滤器链代理: keeper 允许时按 Ordered 顺序执行 filters, 再交给容器的过滤器链
 */
public class FilterChainProxy implements Filter, InitializingBean {

    private FilterChainProxyKeeper keeper;

    private List<Filter> filters;

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(keeper, "keeper 必须设置");
        Assert.notNull(filters, "filters 必须设置");
        // The list is copied before sorting so the injected list stays untouched. The sort honours
        // Ordered, PriorityOrdered and @Order, and filters with no order go last.
        filters = new ArrayList<>(filters);
        AnnotationAwareOrderComparator.sort(filters);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {
        // Rejected requests skip every filter here and go straight to the container chain.
        if (!keeper.allow(request, response)) {
            chain.doFilter(request, response);
            return;
        }
        new FilterChain() {
            // A fresh chain per request keeps position out of shared state. With filters [A, B],
            // calls go A, then B, then the container chain. A filter that never calls doFilter on
            // this chain ends the request there.
            private int position = 0;

            @Override
            public void doFilter(ServletRequest req, ServletResponse res) throws IOException, ServletException {
                if (position == filters.size()) {
                    chain.doFilter(req, res);
                } else {
                    filters.get(position++).doFilter(req, res, this);
                }
            }
        }.doFilter(request, response);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void destroy() {
    }

    public void setKeeper(FilterChainProxyKeeper keeper) {
        this.keeper = keeper;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }
}
