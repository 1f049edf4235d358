/*
 * Sends a redirect, adding the context path to non-absolute urls when asked, and passes the final
 * url through encodeRedirectURL.
 */
package com.zenrora.infrastructure.web;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 重定向工具: 相对地址可按需加上 context path
 */
public final class Redirect {

    public static void sendRedirect(HttpServletRequest request, HttpServletResponse response, String url,
                                    boolean useRelativeContext) throws IOException {
        String finalUrl = url;
        // With context "/shop" and url "/login", the result is "/shop/login". A url that
        // URIStringUtil.isAbsolute accepts is left as is, whatever the flag says.
        if (!URIStringUtil.isAbsolute(url) && useRelativeContext) {
            finalUrl = request.getContextPath() + url;
        }
        response.sendRedirect(response.encodeRedirectURL(finalUrl));
    }
}
