/*
 * Builds absolute urls from their parts, for saved requests and for UrlBuilder.
 */
package com.zenrora.infrastructure.web;

import com.zenrora.security.ui.webapp.SavedRequest;

/**
 * url 拼接工具, 端口为 scheme 的默认端口(80, 443)时省略
 */
public final class UrlUtils {

    public static String getFullRequestUrl(SavedRequest sr) {
        return buildUrl(sr.getScheme(), sr.getServerName(), sr.getServetPort(), sr.getRequestURI(), sr.getQueryString());
    }

    static String buildUrl(String scheme, String serverName, int port, String path, String queryString) {
        StringBuilder url = new StringBuilder(scheme).append("://").append(serverName);
        if (!("http".equalsIgnoreCase(scheme) && port == 80) && !("https".equalsIgnoreCase(scheme) && port == 443)) {
            url.append(':').append(port);
        }
        // The path is appended unchanged; a null path appends the text "null".
        url.append(path);
        if (null != queryString) {
            url.append('?').append(queryString);
        }
        return url.toString();
    }
}
