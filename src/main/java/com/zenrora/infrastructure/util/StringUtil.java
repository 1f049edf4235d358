/*
 * Thin pass-through to Spring's tokenizeToStringArray. It splits on any single character in
 * delimiters, optionally trims tokens and optionally drops empty ones.
 */
package com.zenrora.infrastructure.util;

import org.springframework.util.StringUtils;

/**
 * 字符串工具类
 */
public final class StringUtil {

    public static String[] tokenizeToArray(String str, String delimiters, boolean trimTokens, boolean ignoreEmptyTokens) {
        return StringUtils.tokenizeToStringArray(str, delimiters, trimTokens, ignoreEmptyTokens);
    }
}
