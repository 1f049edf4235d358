/*
 * Reads a form or query parameter and returns an empty string instead of null when it is absent; a
 * null request or a blank name fails the Assert checks.
 */
package com.zenrora.security.ui.webapp;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.Assert;

public class FormRequestParameterResolver implements RequestParameterResolver {
    @Override
    public String getParamFromRequest(HttpServletRequest request, String parameterName) {
        Assert.notNull(request);
        Assert.hasText(parameterName);
        String param = request.getParameter(parameterName);
        return null == param ? "" : param;
    }
}
