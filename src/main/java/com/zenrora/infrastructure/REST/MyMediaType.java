/*
 * Holds media type strings with a UTF-8 charset for use in mappings, and checks whether a request
 * or response declares JSON content.
 */
package com.zenrora.infrastructure.REST;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.Assert;

public final class MyMediaType implements Serializable {

    public final static String JSON = "application/json;charset=UTF-8";
    public final static String TEXT = "text/plain;charset=UTF-8";
    public final static String XML  = "application/xhtml+xml;charset=UTF-8";
    public final static String FORM = "application/x-www-form-urlencoded;charset=UTF-8";
    public final static String HTML = "text/html;charset=UTF-8";

    private static final long serialVersionUID = 5435291649585773715L;

    /**
     * Assert.notNull throws IllegalArgumentException when no Content-Type is set. Because this is
     * a substring test, any value containing application/json counts, including the JSON constant
     * above.
     */
    public static boolean isContentTypeJson(HttpServletRequest request){
        Assert.notNull(request.getContentType());
        return request.getContentType().contains("application/json");
    }
    public static boolean isContentTypeJson(HttpServletResponse response){
        Assert.notNull(response.getContentType());
        return response.getContentType().contains("application/json");
    }
}
