/*
 * Declares one hook that looks up a named value in a servlet request.
 */
package com.zenrora.security.ui.webapp;

import javax.servlet.http.HttpServletRequest;

public interface RequestParameterResolver {
    /**
     * The result is a plain Object, so callers cast it themselves.
     */
    Object getParamFromRequest(HttpServletRequest request, String parameterName);
}
