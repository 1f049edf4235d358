/*
 * Authenticates a login request and throttles repeated failures with a check code.
 * attemptAuthentication reads the username, password, check code and client id through the
 * configured RequestParameterResolver and counts attempts in the session attribute "tryCount".
 * Once the count passes withoutCheckCodeLoginLimit, it demands a single-use code stored in the
 * session under checkCodeKey. It then attaches details built by reflection and hands the token to
 * the AuthenticationManager. Success clears the count, and the failure that lands exactly on the
 * limit is rethrown as BadCredentialsAndTryCheckCodeException so the client knows to start showing
 * the code.
 */
package com.zenrora.security.ui.webapp;

import com.zenrora.security.Authentication;
import com.zenrora.security.AuthenticationException;
import com.zenrora.security.BadCredentialsAndTryCheckCodeException;
import com.zenrora.security.BadCredentialsException;
import com.zenrora.security.QCodeAuthenticationException;
import com.zenrora.security.provider.UsernamePasswordAuthenticationToken;
import com.zenrora.security.ui.AbstractProcessingFilter;
import com.zenrora.security.ui.FilterChainOrder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class AuthenticationProcessingFilter extends AbstractProcessingFilter {

    private static final Logger log = LoggerFactory.getLogger(AuthenticationProcessingFilter.class);

    /**
     * These are the names looked up through paramResolver; checkCodeKey also names the session
     * attribute holding the expected code, and a blank value turns code checks off.
     */
    private String usernameKey = "usernameInput";
    private String passwordKey = "passwordInput";
    private String checkCodeKey = "checkCodeInput";
    private CheckCodeResolver checkCodeResolver;
    /**
     * Attempts allowed per session before a check code is demanded; with 3, attempts 1 to 3 need
     * none and attempt 4 onward does.
     */
    private int withoutCheckCodeLoginLimit = 3;
    private String clientIdKey = "clientIdInput";

    /**
     * Must be set before use, since attemptAuthentication calls it with no null check.
     */
    private RequestParameterResolver paramResolver;
    /**
     * Class instantiated per request as the token details; it needs a public constructor taking
     * (HttpServletRequest, String), see setDetails.
     */
    private Class authenticationDetailsClass;

    @Override
    public void afterPropertiesSet() throws Exception {
        super.afterPropertiesSet();
        Assert.notNull(authenticationDetailsClass, "authenticationDetailsClass 必须设置");
    }

    @Override
    public Authentication attemptAuthentication(HttpServletRequest req) throws AuthenticationException {
        log.debug("AuthenticationProcessingFilter Request Hash: {}", req.hashCode());
        // For JSON bodies only the declared length is logged, never the credentials.
        if (null != req.getContentType() && req.getContentType().contains("json")) {
            log.debug("Request JSON after setRawData() : {} bytes", req.getContentLength());
        }
        // The casts assume the resolver yields Strings; a JSON field holding a number or object
        // fails with ClassCastException.
        String username = (String) paramResolver.getParamFromRequest(req, this.usernameKey);
        String password = (String) paramResolver.getParamFromRequest(req, this.passwordKey);
        String checkCode = (String) paramResolver.getParamFromRequest(req, this.checkCodeKey);
        String clientId = (String) paramResolver.getParamFromRequest(req, this.clientIdKey);
        // Only the username is trimmed, so surrounding spaces are dropped from it but kept in the
        // password.
        username = StringUtils.trimToEmpty(username);

        log.debug("username:{}, clientId:{}", username, clientId);

        UsernamePasswordAuthenticationToken auth = new UsernamePasswordAuthenticationToken(username, password);
        // When session creation is disallowed and none exists, session is null and all attempt
        // counting and code checks are skipped.
        HttpSession session = req.getSession(this.isAllowSessionCreation());
        if (session != null) {
            session.setAttribute("", username);
            // Code checks run only when checkCodeKey is non-blank and a CheckCodeResolver is
            // configured.
            if (StringUtils.isNotBlank(this.checkCodeKey) && null != this.checkCodeResolver) {
                Integer tryCount = (Integer) session.getAttribute("tryCount");
                if (null == tryCount) {
                    tryCount = 0;
                }
                // The count is bumped before the comparison, so the current attempt is included.
                session.setAttribute("tryCount", ++tryCount);
                log.debug("{} 开始第 {} 次登录尝试, 第 {} 次时开始要求图形验证码", username, tryCount, withoutCheckCodeLoginLimit);
                if (tryCount > withoutCheckCodeLoginLimit) {
                    log.debug("登录失败 {} 次了, 登录需输入图形验证码", tryCount);
                    // Past the limit, a missing stored code fails the login before credentials are
                    // checked, e.g. when no code was issued or the last one was already used.
                    if (null == session.getAttribute(checkCodeKey)) {
                        log.warn("HttpSession 没有发现用于校验的验证码值");
                        throw new BadCredentialsException("验证码校验异常");
                    } else {
                        String expectedCheckCode = session.getAttribute(checkCodeKey).toString();
                        // 验证码只能用一次, 再次登录需取新的验证码
                        session.removeAttribute(checkCodeKey);
                        // A wrong code ends the attempt before the password is looked at, and
                        // since the code was already removed the next try needs a fresh one.
                        if (!this.checkCodeResolver.check(expectedCheckCode, checkCode)) {
                            log.debug("验证码不匹配,码值:{};被验证输入:{}", expectedCheckCode, checkCode);
                            throw new QCodeAuthenticationException("验证码校验异常", null);
                        }
                    }
                }
            }
        }
        // Details are attached before authentication so the manager can see the request and client
        // id.
        setDetails(req, auth, clientId);
        Authentication checkedAuth = null;
        try {
            checkedAuth = this.getAuthenticationManager().authenticate(auth);
            // 登录成功后才重新计数, 仅通过验证码不清零
            if (null != session) {
                session.setAttribute("tryCount", null);
            }
        } catch (BadCredentialsException e) {
            if (null != session) {
                Integer tryCount = (Integer) session.getAttribute("tryCount");
                // Integer.valueOf(...).equals stays null-safe if tryCount is absent. With limit 3,
                // only the third failure is converted; the fourth and later failures, which
                // already needed a code, are rethrown as plain BadCredentialsException.
                if (Integer.valueOf(withoutCheckCodeLoginLimit).equals(tryCount)) {
                    log.warn("登录失败达到 {} 次, 返回BadCredentialsAndTryCheckCodeException开始启动图形验证码", tryCount);
                    throw new BadCredentialsAndTryCheckCodeException(e);
                }
            }
            throw e;
        }
        return checkedAuth;
    }

    /**
     * Builds details by calling the (HttpServletRequest, String) constructor of
     * authenticationDetailsClass with the request and client id. If the constructor is missing or
     * throws, the error is logged and the token gets null details instead of the login being
     * aborted.
     */
    protected void setDetails(HttpServletRequest request, UsernamePasswordAuthenticationToken authRequest, String clientId) {
        Object details = null;
        try {
            Constructor c = this.authenticationDetailsClass.getConstructor(HttpServletRequest.class, String.class);
            details = c.newInstance(request, clientId);
        } catch (NoSuchMethodException e) {
            log.warn("构造 Authentication detial 时出错: 没有找到对应的 detials 类 " + e.getMessage());
        } catch (IllegalAccessException | InvocationTargetException | InstantiationException e) {
            e.printStackTrace();
        }
        authRequest.setDetails(details);
    }

    @Override
    protected String getDefaultFilterProcessUrl() {
        // Default processing path supplied to AbstractProcessingFilter.
        return "/security_check";
    }

    /**
     * Position in the filter chain, taken from FilterChainOrder.
     */
    public int getOrder() {
        return FilterChainOrder.AUTHENTICATION_PROCESSING_FILTER;
    }

    public String getUsernameKey() {
        return this.usernameKey;
    }

    public void setUsernameKey(String usernameKey) {
        this.usernameKey = usernameKey;
    }

    public String getPasswordKey() {
        return this.passwordKey;
    }

    public void setPasswordKey(String passwordKey) {
        this.passwordKey = passwordKey;
    }

    public String getCheckCodeKey() {
        return this.checkCodeKey;
    }

    public void setCheckCodeKey(String checkCodeKey) {
        this.checkCodeKey = checkCodeKey;
    }

    public void setCheckCodeResolver(CheckCodeResolver checkCodeResolver) {
        this.checkCodeResolver = checkCodeResolver;
    }

    public int getWithoutCheckCodeLoginLimit() {
        return this.withoutCheckCodeLoginLimit;
    }

    public void setWithoutCheckCodeLoginLimit(int withoutCheckCodeLoginLimit) {
        this.withoutCheckCodeLoginLimit = withoutCheckCodeLoginLimit;
    }

    public void setClientIdKey(String clientIdKey) {
        this.clientIdKey = clientIdKey;
    }

    public RequestParameterResolver getParamResolver() {
        return paramResolver;
    }

    public void setParamResolver(RequestParameterResolver paramResolver) {
        this.paramResolver = paramResolver;
    }

    public Class getAuthenticationDetailsClass() {
        return authenticationDetailsClass;
    }

    public void setAuthenticationDetailsClass(Class authenticationDetailsClass) {
        this.authenticationDetailsClass = authenticationDetailsClass;
    }

}
