/*
 * Single-method gate: returning false makes FilterChainProxy bypass all its filters for that
 * request.
 */
package com.zenrora.infrastructure.interceptor;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 决定当前请求是否要经过 FilterChainProxy 的过滤器
 */
public interface FilterChainProxyKeeper {

    boolean allow(ServletRequest request, ServletResponse response);
}
