/*
 * One wrap form serves success with a message; the other serves failure with a cause and a numeric
 * code.
 */
package com.zenrora.security.ui;

import javax.servlet.http.HttpServletRequest;

/**
 * 把登录后的跳转结果包装成返回给客户端的对象.
 */
public interface RedirectTransferWrapper {
    Object wrap(HttpServletRequest request, String message);

    Object wrap(HttpServletRequest request, String cause, Integer code);
}
