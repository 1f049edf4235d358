/*
 * Sends a user who failed or needs authentication to a login page chosen by exception type.
 * commence stores the exception in the request attribute "securityLastException". It then either
 * forwards inside the server (serverSideRedirect) or redirects to an absolute URL built with
 * UrlBuilder. The page comes from exceptionMappings, keyed by the exception's class name and
 * falling back to defaultRedirct; forceHttps switches plain http requests to https on port 443.
 */
package com.zenrora.security.ui.webapp;

import com.zenrora.infrastructure.web.UrlBuilder;
import com.zenrora.security.AuthenticationException;
import com.zenrora.security.ui.AuthenticationEntryPoint;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class AuthenticationProcessingFilterEntryPoint implements AuthenticationEntryPoint, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(AuthenticationProcessingFilterEntryPoint.class);

    private boolean serverSideRedirect;
    private boolean forceHttps;
    private String defaultRedirct;
    private Properties exceptionMappings;

    /**
     * Lookup uses the exact runtime class name, so a subclass not listed in exceptionMappings gets
     * defaultRedirct even if its parent is mapped.
     */
    private String redirectToMapping(AuthenticationException failedEx) {
        return exceptionMappings.getProperty(failedEx.getClass().getName(), defaultRedirct);
    }

    @Override
    public void commence(ServletRequest request, ServletResponse response, AuthenticationException authException) throws IOException, ServletException {
        HttpServletRequest httpReq = (HttpServletRequest) request;
        HttpServletResponse httpRes = (HttpServletResponse) response;
        String redirectUrl = null;
        // Set before dispatching so a login page reached by forward can read the failure; after a
        // redirect the new request no longer carries it.
        request.setAttribute("securityLastException", authException);


        if (serverSideRedirect) {
            // In forward mode, forcing https redirects to the https context root rather than to
            // the mapped page.
            if (forceHttps && "http".equals(httpReq.getScheme())) {
                redirectUrl = buildHttpsRedirectUrl(httpReq);
            }
            // A blank URL means no scheme switch was needed, so the mapped page is served by
            // forward and the method returns without redirecting.
            if (StringUtils.isBlank(redirectUrl)) {
                String loginDest = redirectToMapping(authException);
                log.debug("server side forward to: " + loginDest);
                httpReq.getRequestDispatcher(loginDest).forward(request, response);
                return;
            }
        } else {
            redirectUrl = buildRedirectUrlToLoginPage(httpReq, httpRes, authException);
        }
        // encodeRedirectURL lets the container add the session id for clients without cookies.
        httpRes.sendRedirect(httpRes.encodeRedirectURL(redirectUrl));
    }

    /**
     * Example: an http request to port 8080 with context /app and mapped page /login, with
     * forceHttps on, yields scheme https, port 443 and path /app/login. Mapped pages are appended
     * straight to the context path, so they need their own leading slash.
     */
    protected String buildRedirectUrlToLoginPage(HttpServletRequest httpReq, HttpServletResponse httpRes, AuthenticationException authException) {
        String loginPage = redirectToMapping(authException);
        int serverPort = httpReq.getServerPort();
        String scheme = httpReq.getScheme();
        if (forceHttps && "http".equals(scheme)) {
            scheme = "https";
            serverPort = 443;
        }
        UrlBuilder ub = new UrlBuilder();
        ub.scheme(scheme);
        ub.serverName(httpReq.getServerName());
        ub.port(serverPort);
        ub.contextPath(httpReq.getContextPath() + loginPage);
        return ub.getUrl();
    }

    /**
     * Always targets port 443 and the bare context path; the originally requested path and query
     * are not kept.
     */
    protected String buildHttpsRedirectUrl(HttpServletRequest httpReq) throws IOException, ServletException {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.scheme("https");
        urlBuilder.serverName(httpReq.getServerName());
        urlBuilder.port(443);
        urlBuilder.contextPath(httpReq.getContextPath());
        return urlBuilder.getUrl();
    }



    /**
     * Both must be configured; the contents of the mappings are not checked.
     */
    public void afterPropertiesSet() throws Exception {
        Assert.hasText(defaultRedirct);
        Assert.notNull(exceptionMappings);
    }


    public boolean isServerSideRedirect() {
        return serverSideRedirect;
    }

    public void setServerSideRedirect(boolean serverSideRedirect) {
        this.serverSideRedirect = serverSideRedirect;
    }

    public boolean isForceHttps() {
        return forceHttps;
    }

    public void setForceHttps(boolean forceHttps) {
        this.forceHttps = forceHttps;
    }

    public String getDefaultRedirct() {
        return defaultRedirct;
    }

    public void setDefaultRedirct(String defaultRedirct) {
        this.defaultRedirct = defaultRedirct;
    }

    public Properties getExceptionMappings() {
        return exceptionMappings;
    }

    public void setExceptionMappings(Properties exceptionMappings) {
        this.exceptionMappings = exceptionMappings;
    }
}
