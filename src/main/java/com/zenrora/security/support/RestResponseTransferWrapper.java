/*
 * Turns redirect outcomes into RestResponse bodies. Success becomes an ok response with an
 * optional message; failure becomes a response whose status is chosen by numeric code and whose
 * detail is the last recorded security exception's message.
 */
package com.zenrora.security.support;

import com.zenrora.infrastructure.REST.RestResponse;
import com.zenrora.infrastructure.REST.Status;
import com.zenrora.security.ui.RedirectTransferWrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;

/**
 * 把跳转结果包装为 {@link RestResponse}
 */
public class RestResponseTransferWrapper implements RedirectTransferWrapper {

    @Override
    public Object wrap(HttpServletRequest request, String message) {
        RestResponse res = RestResponse.ok();
        if (StringUtils.isNotBlank(message)) {
            res.setMessage(message);
        }
        return res;
    }

    @Override
    public Object wrap(HttpServletRequest request, String cause, Integer code) {
        Status status = Status.SECURITY_EXCEPTION;
        // Scans every status except SUCCESS for the given code; an unmatched code keeps
        // SECURITY_EXCEPTION, and if two statuses share a code, the later one wins.
        for (Status s : Status.values()) {
            if (s != Status.SUCCESS && s.getCode().equals(code)) {
                status = s;
            }
        }
        RestResponse res = RestResponse.no(status);
        if (StringUtils.isNotBlank(cause)) {
            res.setMessage(cause);
        }
        // The request attribute is preferred; the session copy is read only when the request has
        // none, and getSession(false) never creates a session.
        Object last = request.getAttribute("securityLastException");
        HttpSession session = request.getSession(false);
        if (null == last && null != session) {
            last = session.getAttribute("securityLastException");
        }
        if (last instanceof Throwable) {
            last = ((Throwable) last).getMessage();
        }
        return res.setDetail(null == last ? null : last.toString());
    }
}
