/*
 * Collects scheme, host, port and context path through setters and joins them with
 * UrlUtils.buildUrl, without a query string.
 */
package com.zenrora.infrastructure.web;

/**
 * 拼接 scheme://serverName[:port]contextPath 形式的 url
 */
public class UrlBuilder {

    private String scheme;
    private String serverName;
    /**
     * Stays 0 when port is never called, and UrlUtils then appends it as ":0".
     */
    private int port;
    private String contextPath;

    public void scheme(String scheme) {
        this.scheme = scheme;
    }

    public void serverName(String serverName) {
        this.serverName = serverName;
    }

    public void port(int port) {
        this.port = port;
    }

    public void contextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public String getUrl() {
        return UrlUtils.buildUrl(scheme, serverName, port, contextPath, null);
    }
}
