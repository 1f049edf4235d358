/*
 * Login filter base. A request whose path, with the context path stripped, equals
 * filterProcessesUrl is authenticated by the subclass's attemptAuthentication, and every other
 * request passes straight down the chain. On success the result goes into SecurityHolder, the
 * session is registered if a registry is set, and the client is sent to the saved request or to
 * defaultTargetUrl. On failure the holder is cleared, the exception is recorded, and the client is
 * sent to a mapped or default failure address. afterPropertiesSet must run first so that
 * filterProcessesUrl can fall back to the subclass default.
 */
package com.zenrora.security.ui;

import com.zenrora.infrastructure.web.Redirect;
import com.zenrora.security.Authentication;
import com.zenrora.security.AuthenticationException;
import com.zenrora.security.AuthenticationManager;
import com.zenrora.security.AuthenticationServiceException;
import com.zenrora.security.SecurityHolder;
import com.zenrora.security.concurrent.SessionRegistry;
import com.zenrora.security.concurrent.SessionRegistryUtils;
import com.zenrora.security.ui.webapp.SavedRequest;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * 登录处理过滤器基类: 只处理 filterProcessesUrl 的请求, 认证后跳转到成功或失败的地址.
 */
public abstract class AbstractProcessingFilter extends SecurityFilter implements InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(AbstractProcessingFilter.class);

    /** session 中保存认证前被拦截的请求(SavedRequest)的 key */
    public static final String SAVED_REQUEST_KEY = "SECURITY_SAVED_REQUEST";

    /**
     * RestResponseTransferWrapper and ExceptionTranslationFilter use the same literal key, so
     * changing it here alone would hide the failure detail from them.
     */
    private static final String LAST_EXCEPTION_KEY = "securityLastException";

    private AuthenticationManager authenticationManager;
    private String filterProcessesUrl;
    private String defaultTargetUrl;
    private String authenticationFailureUrl;
    /**
     * Maps exception class names to failure addresses; a class with no entry goes to
     * authenticationFailureUrl.
     */
    private Properties exceptionMappings = new Properties();
    private boolean allowSessionCreation = true;
    /** true: 内部转发; false: 重定向 */
    private boolean serverSideRedirect;
    private SessionRegistry sessionRegistry;

    public abstract Authentication attemptAuthentication(HttpServletRequest request) throws AuthenticationException;

    protected abstract String getDefaultFilterProcessUrl();

    @Override
    public void afterPropertiesSet() throws Exception {
        if (StringUtils.isBlank(filterProcessesUrl)) {
            filterProcessesUrl = getDefaultFilterProcessUrl();
        }
        Assert.hasText(filterProcessesUrl, "filterProcessesUrl 必须设置");
        Assert.notNull(authenticationManager, "authenticationManager 必须设置");
        Assert.hasText(defaultTargetUrl, "defaultTargetUrl 必须设置");
        Assert.hasText(authenticationFailureUrl, "authenticationFailureUrl 必须设置");
    }

    @Override
    protected void doFilterHttp(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Matching is exact and case-sensitive on the path alone: with context path /app, a
        // request to /app/security_check yields /security_check, and getRequestURI excludes the
        // query string.
        String uri = request.getRequestURI().substring(request.getContextPath().length());
        if (!filterProcessesUrl.equals(uri)) {
            chain.doFilter(request, response);
            return;
        }
        Authentication authResult;
        try {
            authResult = attemptAuthentication(request);
            // A subclass that returns null takes the same failure path as one that throws an
            // AuthenticationException.
            if (null == authResult) {
                throw new AuthenticationServiceException("认证失败, 未得到认证结果");
            }
        } catch (AuthenticationException failed) {
            log.debug("认证失败: {}", failed.getMessage());
            // The failure is stored on the request and, only if a session already exists, in the
            // session, so both a forwarded page and a later redirected request can read it.
            SecurityHolder.setAuthentication(null);
            request.setAttribute(LAST_EXCEPTION_KEY, failed);
            HttpSession session = request.getSession(false);
            if (null != session) {
                session.setAttribute(LAST_EXCEPTION_KEY, failed);
            }
            // The lookup uses the exception's exact class name, so a subclass of a mapped
            // exception is not matched and falls back to authenticationFailureUrl.
            sendTo(request, response, exceptionMappings.getProperty(failed.getClass().getName(), authenticationFailureUrl));
            return;
        }

        log.debug("认证成功: {}", authResult);
        SecurityHolder.setAuthentication(authResult);
        // The session id and principal registered come from the authentication result through
        // SessionRegistryUtils, not from the request.
        if (null != sessionRegistry) {
            sessionRegistry.registerNewSession(SessionRegistryUtils.obtainSessionIdFromAuthentication(authResult),
                    SessionRegistryUtils.obtainPrincipalFromAuthentication(authResult));
        }
        String targetUrl = defaultTargetUrl;
        HttpSession session = request.getSession(false);
        // The saved request is used only for client redirects; in forward mode the target stays
        // defaultTargetUrl and any saved request stays in the session.
        if (!serverSideRedirect && null != session) {
            SavedRequest savedRequest = (SavedRequest) session.getAttribute(SAVED_REQUEST_KEY);
            if (null != savedRequest) {
                // Removing the saved request means only the first login after an interception
                // returns to it.
                session.removeAttribute(SAVED_REQUEST_KEY);
                targetUrl = savedRequest.getFullRequestUrl();
            }
        }
        sendTo(request, response, targetUrl);
    }

    private void sendTo(HttpServletRequest request, HttpServletResponse response, String url) throws IOException, ServletException {
        log.debug("{} 到: {}", serverSideRedirect ? "转发" : "重定向", url);
        // A forward runs the target inside this same request, so the request attribute set on
        // failure is visible to it; a redirect starts a new request that sees only session data.
        if (serverSideRedirect) {
            request.getRequestDispatcher(url).forward(request, response);
        } else {
            Redirect.sendRedirect(request, response, url, true);
        }
    }

    public AuthenticationManager getAuthenticationManager() {
        return authenticationManager;
    }

    public void setAuthenticationManager(AuthenticationManager authenticationManager) {
        this.authenticationManager = authenticationManager;
    }

    public void setFilterProcessesUrl(String filterProcessesUrl) {
        this.filterProcessesUrl = filterProcessesUrl;
    }

    public void setDefaultTargetUrl(String defaultTargetUrl) {
        this.defaultTargetUrl = defaultTargetUrl;
    }

    public void setAuthenticationFailureUrl(String authenticationFailureUrl) {
        this.authenticationFailureUrl = authenticationFailureUrl;
    }

    public void setExceptionMappings(Properties exceptionMappings) {
        this.exceptionMappings = exceptionMappings;
    }

    public boolean isAllowSessionCreation() {
        return allowSessionCreation;
    }

    public void setAllowSessionCreation(boolean allowSessionCreation) {
        this.allowSessionCreation = allowSessionCreation;
    }

    public void setServerSideRedirect(boolean serverSideRedirect) {
        this.serverSideRedirect = serverSideRedirect;
    }

    public void setSessionRegistry(SessionRegistry sessionRegistry) {
        this.sessionRegistry = sessionRegistry;
    }
}
