/*
 * Fixes the order of the security filters as multiples of 100, from 100 for response encryption up
 * to 700 for the security interceptor. Because each value is derived from the previous one,
 * inserting a constant shifts all later ones, and the gaps of 100 leave room for another filter
 * between two of them.
 */
package com.zenrora.security.ui;

/**
 * 安全过滤器的顺序, 值小的在外层先执行.
 */
public final class FilterChainOrder {

    private static final int INTERVAL = 100;

    public static final int RESPONSE_ENCRYPTION_FILTER = INTERVAL;
    public static final int SECURITY_CONTEXT_INTEGRATING_FILTER = RESPONSE_ENCRYPTION_FILTER + INTERVAL;
    public static final int AUTHENTICATION_PROCESSING_FILTER = SECURITY_CONTEXT_INTEGRATING_FILTER + INTERVAL;
    public static final int TOKEN_VALIDATION_FILTER = AUTHENTICATION_PROCESSING_FILTER + INTERVAL;
    public static final int ANONYMOUS_PROCESSING_FILTER = TOKEN_VALIDATION_FILTER + INTERVAL;
    public static final int EXCEPTION_TRANSLATION_FILTER = ANONYMOUS_PROCESSING_FILTER + INTERVAL;
    public static final int FILTER_SECURITY_INTERCEPTOR = EXCEPTION_TRANSLATION_FILTER + INTERVAL;

    private FilterChainOrder() {
    }
}
