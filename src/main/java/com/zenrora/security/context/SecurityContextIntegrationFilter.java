/*
 * Servlet filter that, for each request, restores the Authentication from the HTTP session, or
 * from a signed field in a JSON request body, into SecurityHolder. It then runs the rest of the
 * chain and afterwards saves a changed Authentication back to the session and into the JSON
 * response body. JSON bodies are read through GenericRequestWrapper and can be cut down to their
 * business part by a DataResolver, and a token field is copied to a request attribute.
 * Authentication sent as JSON carries an HMAC-SHA256 signature keyed by a random per-instance key.
 * The inner response wrapper saves the session early on redirect or error.
 */
package com.zenrora.security.context;

import com.zenrora.infrastructure.REST.JsonUtil;
import com.zenrora.infrastructure.REST.MyMediaType;
import com.zenrora.infrastructure.interceptor.support.GenericRequestWrapper;
import com.zenrora.infrastructure.interceptor.support.GenericResponseWrapper;
import com.zenrora.infrastructure.util.ObjectUtil;
import com.zenrora.security.Authentication;
import com.zenrora.security.AuthenticationTrust;
import com.zenrora.security.SecurityHolder;
import com.zenrora.security.support.DataResolver;
import com.zenrora.security.ui.FilterChainOrder;
import com.zenrora.security.ui.SecurityFilter;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * 从session中取出认证对象, 存到ThreadLocal里
 *
 */
public class SecurityContextIntegrationFilter extends SecurityFilter implements InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(SecurityContextIntegrationFilter.class);

    /**
     * Request attribute marking that this filter is already running for the request, so a
     * re-entrant call only passes the request through.
     */
    private static final String FILTER_APPLIED = "IntegrationFilter_Applied";
    /** true 就是httpSession不存在时将自动new一个新的 */
    private boolean allowCreateSession;
    /** false  是否在请求开始时就创建session，true的话就是session不存在就创建新的 */
    private boolean forceEagerCreateSession;
    /**
     * Used only to tell anonymous identities apart so they are not stored.
     */
    private AuthenticationTrust trust;

    /**
     * 一个接口, 包含担任业务数据的实体类在内
     * 因为安全对象封装在报文实体的外面, Controller能获得的参数是"业务数据", 所以需要注入:
     * 业务解析器, 抽取出真正的业务数据.
     */
    private DataResolver businessResolver;

    /**
     * request 的 key, 报文中安全认证对象的 key
     */
    private String authenticationFieldKey;

    /**
     * request 的 key, 报文中token的 key
     */
    private String tokenFieldKey;

    /** 本实例签名返回给客户端的安全认证对象所用的随机密钥, 客户端回传的对象须带此签名 */
    private final byte[] authenticationSignKey = new byte[32];

    public SecurityContextIntegrationFilter() {
        super();
        allowCreateSession = true;
        forceEagerCreateSession = false;

        trust = new AuthenticationTrust();

        authenticationFieldKey = "authentication";
        tokenFieldKey = "TokenInRequest";
        // The signing key is generated per instance and never persisted, so signatures issued by
        // another instance or before a restart fail verification, and those authentication fields
        // are ignored.
        new SecureRandom().nextBytes(authenticationSignKey);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Eager creation requires permission to create; the other three combinations of the two
        // flags are accepted.
        if (forceEagerCreateSession && !allowCreateSession) {
            throw new IllegalArgumentException("如果开启 forceEagerCreateSession 属性, 那么 allowCreateSession 同时也需要开启");
        }
    }

    @Override
    protected void doFilterHttp(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        // 如果Filter已经在当前请求执行, 那么不会再执行, 直接结束
        if (request.getAttribute(FILTER_APPLIED) != null) {
            // On re-entry all wrapping and restoring is skipped, so the outer invocation alone
            // owns SecurityHolder and the session updates.
            chain.doFilter(request, response);
            return;
        }

        HttpServletRequest currentRequest = request;
        HttpServletResponse currentResponse = response;
        // The response is wrapped so its body is buffered and can later be rewritten by
        // storeAuthenticationIntoResponse; a response that is already wrapped is reused.
        if (!(response instanceof GenericResponseWrapper)) {
            currentResponse = new GenericResponseWrapper(response);
        }

        // 尝试从session中获取security对象
        HttpSession session = obtainHttpSession(currentRequest, forceEagerCreateSession);
        // Remembered so that later saves do not create a new session when the original one was
        // invalidated during the request.
        boolean sessionExistedWhenRequestStart = null != session;

        Authentication authenticationBeforeExecution = null;

        // 如果能取到session,就取对应属性的被序列化的值
        if (sessionExistedWhenRequestStart) {
            // 刚到这里的时候, 看session里面有内容吗
            authenticationBeforeExecution = readAuthenticationFromSession(session);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("处理伊始没有得到Session");
            }
        } // else

        // 如果是json类型就会包装一下
        if (null == currentRequest.getContentType()) {
            // 没有 ContentType, 不做处理
        } else if (MyMediaType.isContentTypeJson(currentRequest)) {
            // JSON 请求, 包装并解析请求数据
            GenericRequestWrapper requestWrapper = null;
            // A request already wrapped upstream is reused, so its buffered body serves as the
            // data instead of wrapping it a second time.
            if (currentRequest instanceof GenericRequestWrapper) {
                requestWrapper = (GenericRequestWrapper) currentRequest;
            } else { // 获取内容. 如果请求没有主体, 那么requestData是长度为0的数组
                requestWrapper = new GenericRequestWrapper(currentRequest, allowCreateSession);
            }

            // An empty body yields a zero-length array, which skips all parsing below and leaves
            // currentRequest unwrapped.
            byte[] requestData = requestWrapper.getRequestData();

            // 如果请求数据不为空
            if (ArrayUtils.isNotEmpty(requestData)) {
                // 如果是JSON, 就会转化成map
                Map requestDataMap = parseDataToMap(requestData, requestWrapper);
                // Invalid JSON gives null from parseDataToMap, so the body passes on unchanged and
                // neither authentication nor token is read from it.
                if (null != requestDataMap) {
                    // 如果用户提供了一个 业务解析器, 那就从数据中解析出真正的业务数据
                    if (null != businessResolver) {
                        // 将"传输对象"里的"业务数据" 原地填到 request 里, 这样Controller就能拿到真正的"业务数据"
                        Map<String, Object> actuallyBusiness = businessResolver.resolve(requestDataMap);

                        // The resolved business map replaces the request body as UTF-8 JSON, so
                        // the controller sees only the business data; the authentication and token
                        // fields are still read afterwards from the original requestDataMap.
                        if (null != actuallyBusiness) {
                            if (log.isDebugEnabled()) {
                                log.debug("将报文解出实际业务数据, 回填到 Request, 字段: " + actuallyBusiness.keySet());
                            }

                            requestWrapper.setRawData(JsonUtil.mapToJsonString(actuallyBusiness).getBytes("UTF-8"));
                            log.debug("Request which setRawData() Hash: {}", requestWrapper.hashCode());
                            log.debug("Request JSON after setRawData() : {} bytes", requestWrapper.getRequestData().length);
                        } else { // if-2
                            // 将"业务数据" 设置为空
                            if (log.isDebugEnabled()) {
                                log.warn("报文中不包含业务数据: " + requestDataMap);
                            }
                            // When the resolver finds no business data, the body is emptied rather
                            // than left holding the whole envelope.
                            requestWrapper.setRawData(new byte[0]);
                        }
                    } // if, 如果有插入实体解析器

                    // 如果 Authentication 没有从Session取得, 那么就尝试从本次请求数据中获取
                    if (null == authenticationBeforeExecution && requestDataMap.containsKey(authenticationFieldKey)) {
                        // The session's Authentication takes precedence; the body field is
                        // consulted only when the session gave none, and an unsigned or altered
                        // value yields null.
                        authenticationBeforeExecution = extractAuthenticationFromRequestData(requestDataMap);
                    }

                    // 如果请求数据中包含 tokenFieldKey 域, 就设置 token
                    if (requestDataMap.containsKey(tokenFieldKey)) {
                        String token = extractTokenFromRequestData(requestDataMap);
                        // A blank token comes back as null, and under the Servlet API setting a
                        // null value removes the attribute.
                        requestWrapper.setAttribute("TokenInRequest", token);
                    } // if

                } // if, 当前报文数据解析出来的 JSON非空

                // From here on, the rest of the chain receives the wrapper, including any
                // rewritten body.
                currentRequest = requestWrapper;
            }  // if, 请求数据非空

        } // else if, json类型

        // 放入安全对象
        int authenticationHashcodeBeforeExecution = 0;

        if (null == authenticationBeforeExecution) {
            // 没有取得安全对象, 以 -1 作为之前的哈希值
            if (log.isDebugEnabled()) {
                log.debug("从Session中没有获得 Authentication 对象.");
            }

            // With no Authentication, the hash recorded is -1, and requireToStoreAuthentication
            // compares the hash after the chain against it.
            authenticationHashcodeBeforeExecution = -1;
        } else {
            SecurityHolder.setAuthentication(authenticationBeforeExecution);

            // Only the hash is kept, so a change is detected solely through a different hashCode
            // of whatever SecurityHolder holds after the chain.
            authenticationHashcodeBeforeExecution = authenticationBeforeExecution.hashCode();
        }

        session = null; // 防御, 之后从这里开始, session均由wrapper对,在终结出口会一口气更新session
        // Set on the original request object and removed in the finally block, so the marker lasts
        // only for this pass through the chain.
        request.setAttribute(FILTER_APPLIED, Boolean.TRUE);
        // 包装 response, 在 redirect 或 error 时提前更新 session
        // 如果SessionUpdate已经在response redirect里完成,则不会再执行
        OnRedirectUpdateSessionResponseWrapper directUpdateResponseWrapper = new OnRedirectUpdateSessionResponseWrapper(currentRequest, currentResponse, sessionExistedWhenRequestStart, authenticationHashcodeBeforeExecution);

        try {
            log.debug("currentRequest Hash: {}", currentRequest.hashCode());
            // 已经包装过的request和response, 并且认证对象已经塞入ThreadLocal. 继续执行Filter链, 直到目标Servlet
            chain.doFilter(currentRequest, directUpdateResponseWrapper);
        } finally {
            // response 已经执行完, 将认证对象取出来,放入session等待下一次请求时再放入ThreadLocal
            Authentication authenticationAfterExecution = SecurityHolder.getAuthentication();

            // 安全清除ThreadLocal的认证对象
            SecurityHolder.setAuthentication(null);

            request.removeAttribute(FILTER_APPLIED);

            // 如果请求中认证对象有变化,并且session的处理还没有通过response包装器完成

            if (requireToStoreAuthentication(authenticationAfterExecution, authenticationHashcodeBeforeExecution)
                    && !directUpdateResponseWrapper.isSessionUpdateDone()) {
                // 保存到 session 和响应中
                storeAuthenticationIntoSession(currentRequest, authenticationAfterExecution, sessionExistedWhenRequestStart);

                // Adds the signed Authentication to the JSON response body so the client can send
                // it back in the authentication field of a later request.
                storeAuthenticationIntoResponse(directUpdateResponseWrapper, authenticationAfterExecution);
            }

            // 为什么放在finally里? 防止chain.doFilter 中发生异常
            if (log.isDebugEnabled()) {
                log.debug(" == SessionIntegrationFilter ==  Over");
            }
        }
    }

    private String extractTokenFromRequestData(Map requestData) {
        Object tokenValue = requestData.get(tokenFieldKey);
        String tokenStr = null == tokenValue ? null : tokenValue.toString();

        // Absent or blank values give null.
        if (StringUtils.isBlank(tokenStr)) {
            if (log.isDebugEnabled()) {
                log.debug("无法从请求数据中获取token, 因为请求数据中 tokenFieldKey 域的内容为空");
            }
            return null;
        }

        return tokenStr;
    }

    private Authentication extractAuthenticationFromRequestData(Map requestData) throws IOException {
        Object authValue = requestData.get(authenticationFieldKey);
        String authStr = null == authValue ? null : authValue.toString();

        if (StringUtils.isBlank(authStr)) {
            if (log.isDebugEnabled()) {
                log.warn("请求数据中 authenticationFieldKey 域的内容为空, 无法解析 Authentication");
            }
            return null;
        }

        Authentication auth = null;
        // The format is the serialized object, a dot, then the Base64 MAC; Base64 output contains
        // no dot, so the last dot always splits off the signature even if the serialized part
        // contains dots.
        int signAt = authStr.lastIndexOf('.');
        // 只接受本实例签名过的对象, 未签名或被改动的数据不做反序列化
        if (signAt < 0 || !MessageDigest.isEqual(sign(authStr.substring(0, signAt)).getBytes("UTF-8"), authStr.getBytes("UTF-8"))) {
            log.warn("请求中的 Authentication 签名无效, 不予采信");
            return null;
        }

        try {
            // A ClassNotFoundException is logged and yields null, while an IOException from
            // deserialization propagates out of doFilterHttp.
            auth = ObjectUtil.unserialize(authStr.substring(0, signAt), Authentication.class);

            if (null != auth && log.isDebugEnabled()) {
                log.debug("请求中解出安全认证对象: " + auth);
            }
        } catch (ClassNotFoundException cnfe) {
            log.warn("反序列化 Authentication 时发生错误: " + cnfe.getMessage());
        }

        return auth;
    }

    /**
     * 序列化后的安全认证对象后面加上 "." 和它的 HmacSHA256 签名
     */
    private String sign(String serializedAuth) {
        try {
            // A new Mac is created on every call because Mac instances are not thread-safe and
            // this filter serves concurrent requests.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(authenticationSignKey, "HmacSHA256"));
            // Example: a serialized value s becomes s + "." + Base64 of HMAC-SHA256 over the UTF-8
            // bytes of s; the 32-byte MAC encodes to 44 Base64 characters, including one padding
            // character.
            return serializedAuth + "." + Base64.getEncoder().encodeToString(mac.doFinal(serializedAuth.getBytes("UTF-8")));
        } catch (GeneralSecurityException | IOException e) {
            // Checked failures are wrapped in an unchecked exception, so callers of sign need not
            // declare them.
            throw new IllegalStateException("无法签名 Authentication", e);
        }
    }

    private Map parseDataToMap(byte[] requestData, GenericRequestWrapper requestWrapper) {
        Map data = null;

        try {
            // Parse errors are logged with the raw body decoded in the platform default charset
            // and become null, never an exception.
            data = JsonUtil.jsonByteArrayToMap(requestData);
        } catch (IOException e) {
            log.warn("无法从请求的源数据中解析JSON " + new String(requestData));
        }

        return data;
    }

    private Authentication readAuthenticationFromSession(HttpSession session) {
        // The attribute name must match the one written in storeAuthenticationIntoSession.
        Object securityObject = session.getAttribute("securitySessionKey");

        if (null == securityObject) {
            if (log.isDebugEnabled()) {
                log.debug("在Session中没有取到安全对象");
            }
            return null;
        }

        // A value of another type is logged and treated as absent, so the request proceeds without
        // an Authentication from the session.
        if (securityObject instanceof Authentication) {
            return (Authentication) securityObject;
        }

        log.warn("Session中对应位置取到的不是一个安全对象");
        return null;
    }

    /**
     * 把安全对象放回session, 由本Filter在请求结束时调用,
     * 也在请求通过 redirect 或 error 返回给客户端之前由
     * - HttpServletResponseWrapper
     * - sendRedirect()
     * 调用, 负责保障安全对象能够到达
     *
     * @param request
     * @param authentication
     * @param sessionExistedWhenRequestStart
     */
    public void storeAuthenticationIntoSession(HttpServletRequest request, Authentication authentication, boolean sessionExistedWhenRequestStart) {
        // Looks up without creating first, to tell an invalidated session apart from one that
        // never existed.
        HttpSession session = obtainHttpSession(request, false);
        // session不为null不会被new

        if (null == session) {
            // The session existed at the start but is gone now, so it was invalidated during the
            // request; creating a new one would undo that, so nothing is stored.
            if (sessionExistedWhenRequestStart) {
                if (log.isDebugEnabled()) {
                    log.debug("session目前为 null 但在请求开始时不为空, session 被 invalidated. 因此不再建立一个新的 httpsession");
                }
                return;
            }

            // With no session at the start and creation disabled, the Authentication is not kept
            // for the next request.
            if (!this.allowCreateSession) {
                if (log.isDebugEnabled()) {
                    log.debug("HttSession is null and prohibit creating an HttpSession as" + "allowCreateSession is false. " + "Authentication thus not stored for next request");
                }
                return;
            }
        }

        // 如果连接可以继续, 将安全对象塞入session
        session = obtainHttpSession(request, true);
        session.setAttribute("securitySessionKey", authentication);

        if (log.isDebugEnabled()) {
            log.debug("已将用户认证对象保存到httpSession");
        }
    }

    private void storeAuthenticationIntoResponse(OnRedirectUpdateSessionResponseWrapper response,
                                                 Authentication authenticationAfterExecution) throws IOException {
        // Only a buffering GenericResponseWrapper lets the written body be read back and replaced.
        if (!(response.getCoreResponse() instanceof GenericResponseWrapper)) {
            log.debug("response 对象的类型不是GenericResponseWrapper, 无法将 Authentication 对象保存到响应对象中");
            return;
        }

        GenericResponseWrapper grw = (GenericResponseWrapper) response.getCoreResponse();

        // Responses that are not JSON are left untouched.
        if (null == grw.getContentType() || !MyMediaType.isContentTypeJson(grw)) {
            if (log.isDebugEnabled()) {
                log.debug("无法更新Authentication到Response, 因为ContentType不是JSON");
            }
            return;
        }

        String serializedAuth = sign(ObjectUtil.serializeToString(authenticationAfterExecution));

        byte[] processedData = grw.getData();

        // An empty body receives no authentication field.
        if (processedData.length == 0) {
            if (log.isDebugEnabled()) {
                log.debug("JSON数据转换失败: 源 byteArray 无内容");
            }
            return;
        }

        // The body must parse as a JSON object; a parse failure raises IOException out of the
        // finally block in doFilterHttp.
        Map parsed = JsonUtil.jsonByteArrayToMap(processedData);
        parsed.put(authenticationFieldKey, serializedAuth);

        byte[] backData = JsonUtil.mapToJsonString(parsed).getBytes("UTF-8");

        // Replaces the buffered body, so the client receives the original fields plus the signed
        // authentication field.
        grw.reAttachData(backData);

        if (log.isDebugEnabled()) {
            log.debug("安全对象已更新, 返回到客户端");
        }
    }

    /**
     * 判断是否需要将最新的安全对象放入Session
     *
     * @param authentication
     * @param authenticationHashcodeBeforeExecution
     * @return
     */
    private boolean requireToStoreAuthentication(Authentication authentication, int authenticationHashcodeBeforeExecution) {
        // An equal hashCode counts as unchanged; when there was no Authentication before, the
        // recorded -1 matches only an object whose hashCode is -1.
        if (null == authentication || (authentication.hashCode() == authenticationHashcodeBeforeExecution)) {
            return false;
        }

        // Anonymous identities are never written to the session or the response.
        if (this.trust.isAnonymous(authentication)) {
            if (log.isDebugEnabled()) {
                log.debug("匿名身份不需要保存");
            }
            return false;
        }

        return true;
    }

    /**
     * 尝试去取一个Session
     *
     * @param request
     * @param allowCreate true 则session不存在时创建
     * @return
     */
    private HttpSession obtainHttpSession(HttpServletRequest request, boolean allowCreate) {
        return request.getSession(allowCreate);
    }

    public int getOrder() {
        return FilterChainOrder.SECURITY_CONTEXT_INTEGRATING_FILTER;
    }

    public void setAllowCreateSession(boolean allowCreateSession) {
        this.allowCreateSession = allowCreateSession;
    }

    public void setForceEagerCreateSession(boolean forceEagerCreateSession) {
        this.forceEagerCreateSession = forceEagerCreateSession;
    }

    public void setBusinessResolver(DataResolver businessResolver) {
        this.businessResolver = businessResolver;
    }

    public void setAuthenticationFieldKey(String authenticationFieldKey) {
        this.authenticationFieldKey = authenticationFieldKey;
    }

    public void setTokenFieldKey(String tokenFieldKey) {
        this.tokenFieldKey = tokenFieldKey;
    }

    /**
     * 在 redirect 或 error 返回客户端之前, 先把安全对象存入 session 的 response 包装器
     */
    public class OnRedirectUpdateSessionResponseWrapper extends HttpServletResponseWrapper {
        private HttpServletRequest request;
        private HttpServletResponse response;
        private boolean sessionExistedWhenRequestStart;
        private int authenticationHashcodeBeforeExecution;

        /**
         * Set once updateSession has run, whether or not an Authentication was present, so this
         * wrapper writes the session at most once and the finally block in doFilterHttp skips its
         * own save.
         */
        private boolean sessionUpdateDone = false;

        public OnRedirectUpdateSessionResponseWrapper(HttpServletRequest request, HttpServletResponse response,
                                                      boolean sessionExistsWhenRequestStart, int authenticationHashcodeBeforeExecution) {
            super(response);
            this.response = response;
            this.request = request;
            this.sessionExistedWhenRequestStart = sessionExistsWhenRequestStart;
            this.authenticationHashcodeBeforeExecution = authenticationHashcodeBeforeExecution;
        }

        public HttpServletResponse getCoreResponse() {
            return response;
        }

        /**
         * sendRedirect(),sendError()在返回客户端之前都会将安全对象存入session.
         */
        public void updateSession() {
            if (sessionUpdateDone) {
                return;
            }
            // Reads the current Authentication at the moment of the redirect or error; unlike the
            // finally block, it stores even unchanged or anonymous objects and never writes the
            // response body.
            Authentication authentication = SecurityHolder.getAuthentication();

            if (null != authentication) {
                storeAuthenticationIntoSession(this.request, authentication, sessionExistedWhenRequestStart);
            }

            sessionUpdateDone = true;

        }

        public void sendError(int sc, String msg) throws IOException {
            // The session is written before delegating, because once the error response is sent
            // the client may issue its next request before the filter's finally block runs.
            updateSession();
            super.sendError(sc, msg);
        }

        public void sendError(int sc) throws IOException {
            updateSession();
            super.sendError(sc);

        }

        public void sendRedirect(String location) throws IOException {
            // Same early session write as in sendError, done before the redirect reaches the
            // client.
            updateSession();
            super.sendRedirect(location);
        }

        public boolean isSessionUpdateDone() {
            return sessionUpdateDone;
        }

    } // inner-class

}
