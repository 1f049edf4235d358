/*
 * Single callback that a caller invokes with the failing AuthenticationException when a request
 * must be authenticated; ExceptionTranslationFilter calls it after saving the request.
 */
package com.zenrora.security.ui;

import com.zenrora.security.AuthenticationException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 认证入口: 需要认证时引导请求去认证(如跳转到登录页).
 */
public interface AuthenticationEntryPoint {
    void commence(ServletRequest request, ServletResponse response, AuthenticationException authException) throws IOException, ServletException;
}
