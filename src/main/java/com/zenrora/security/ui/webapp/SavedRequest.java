/*
 * Copies an HttpServletRequest into a snapshot that can be kept after that request ends. The
 * constructor copies cookies, headers, locales, parameters and the URL parts. match then checks a
 * new request against the URL parts only, ignoring method, headers, cookies and parameters.
 * getFullRequestUrl hands this snapshot to UrlUtils.
 */
package com.zenrora.security.ui.webapp;

import com.zenrora.infrastructure.web.UrlUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;


public class SavedRequest {
    private static final Logger log = LoggerFactory.getLogger(SavedRequest.class);

    private List<Cookie> cookies = new ArrayList<>();
    private List<Locale> locales = new ArrayList<>();
    /**
     * Case-insensitive keys merge headers that differ only in case, so "Accept" and "accept" share
     * one value list.
     */
    private Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Values are the String[] arrays from getParameterMap; names differing only in case collide,
     * and the later one's value replaces the earlier.
     */
    private Map<String, Object> parameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private String contextPath;
    private String method;
    private String pathInfo;
    private String queryString;
    private String requestURI;
    private String requestURL;
    private String scheme;
    private String serverName;
    private String servletPath;
    private int servetPort;


    public SavedRequest(HttpServletRequest request) {
        Assert.notNull(request, "Request required");
        // getCookies returns null rather than an empty array when the request has none.
        Cookie[] cookies = request.getCookies();
        if (null != cookies) {
            for (Cookie c : cookies) {
                // Each cookie is cloned, so later changes to the container's Cookie objects leave
                // the snapshot unchanged.
                this.cookies.add((Cookie) c.clone());
            }
        }
        Enumeration<String> names = request.getHeaderNames();
        while (names.hasMoreElements()) {
            String header = names.nextElement();
            // Repeated headers keep every value in arrival order through addHeader.
            Enumeration<String> values = request.getHeaders(header);
            while (values.hasMoreElements()) {
                addHeader(header, values.nextElement());
            }
        }
        Enumeration<Locale> locales = request.getLocales();
        while (locales.hasMoreElements()) {
            this.locales.add(locales.nextElement());
        }
        Map<String, String[]> ps = request.getParameterMap();
        Iterator<Map.Entry<String, String[]>> entries = ps.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String[]> entry = entries.next();
            Object value = entry.getValue();
            // Only String[] values are stored; a null value fails the instanceof and is skipped
            // with a warning.
            if (value instanceof String[]) {
                this.parameters.put(entry.getKey(), value);
            } else {
                log.warn("SavedRequest can not handle a non-string array from ServletRequest.getParameterMap()");
            }
        }
        this.method = request.getMethod();
        this.pathInfo = request.getPathInfo();
        this.queryString = request.getQueryString();
        this.requestURI = request.getRequestURI();
        // getRequestURL returns a StringBuffer, so its text is copied into a String.
        this.requestURL = request.getRequestURL().toString();
        this.scheme = request.getScheme();
        this.serverName = request.getServerName();
        this.contextPath = request.getContextPath();
        this.servletPath = request.getServletPath();
        this.servetPort = request.getServerPort();
    }

    /**
     * Creates the value list on the first occurrence of a header name, then appends to it.
     */
    private void addHeader(String header, String value) {
        List<String> values = this.headers.get(header);
        if (null == values) {
            values = new ArrayList<>();
            this.headers.put(header, values);
        }
        values.add(value);
    }

    /**
     * Returns true only when every URL part equals the stored one. StringUtils.equals treats two
     * nulls as equal, so a missing query string matches another missing one but not an empty one.
     */
    public boolean match(HttpServletRequest req) {
        Assert.notNull(req);
        if (!StringUtils.equals(this.pathInfo, req.getPathInfo())) {
            return false;
        }
        if (!StringUtils.equals(this.queryString, req.getQueryString())) {
            return false;
        }
        if (!StringUtils.equals(this.requestURI, req.getRequestURI())) {
            return false;
        }
        if (this.servetPort != req.getServerPort()) {
            return false;
        }
        // The live URL is a StringBuffer; StringUtils.equals compares CharSequence contents, so it
        // matches the stored String by text.
        if (!StringUtils.equals(this.requestURL, req.getRequestURL())) {
            return false;
        }
        if (!StringUtils.equals(this.scheme, req.getScheme())) {
            return false;
        }
        if (!StringUtils.equals(this.serverName, req.getServerName())) {
            return false;
        }
        if (!StringUtils.equals(this.contextPath, req.getContextPath())) {
            return false;
        }
        if (!StringUtils.equals(this.servletPath, req.getServletPath())) {
            return false;
        }
        return true;
    }

    /**
     * Builds the URL through UrlUtils from this snapshot rather than from a live request.
     */
    public String getFullRequestUrl() {
        return UrlUtils.getFullRequestUrl(this);
    }

    /**
     * The getters hand out the internal mutable collections, so changes made by callers alter the
     * snapshot.
     */
    public List<Cookie> getCookies() {
        return cookies;
    }

    public List<Locale> getLocales() {
        return locales;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public String getContextPath() {
        return contextPath;
    }

    public String getMethod() {
        return method;
    }

    public String getPathInfo() {
        return pathInfo;
    }

    public String getQueryString() {
        return queryString;
    }

    public String getRequestURI() {
        return requestURI;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public String getScheme() {
        return scheme;
    }

    public String getServerName() {
        return serverName;
    }

    public String getServletPath() {
        return servletPath;
    }

    public int getServetPort() {
        return servetPort;
    }
}
