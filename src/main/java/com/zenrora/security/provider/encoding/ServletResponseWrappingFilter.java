/*
 * Buffers everything written downstream into a GenericResponseWrapper, then replays the headers,
 * content type and body to the real response. When encryption is enabled and the buffered response
 * is JSON, the body is AES-encrypted with the configured key, turned into Base64 and wrapped in a
 * one-field JSON object whose key defaults to "data". afterPropertiesSet requires a key whenever
 * encryption is switched on.
 */
package com.zenrora.security.provider.encoding;

import com.zenrora.infrastructure.REST.JsonUtil;
import com.zenrora.infrastructure.REST.MyMediaType;
import com.zenrora.infrastructure.interceptor.support.GenericResponseWrapper;
import com.zenrora.infrastructure.web.WebAppContextListener;
import com.zenrora.security.crypto.AESCoder;
import com.zenrora.security.ui.FilterChainOrder;
import com.zenrora.security.ui.SecurityFilter;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * 简单的 http 返回结果加密支持.
 *
 */
public class ServletResponseWrappingFilter extends SecurityFilter implements InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(ServletResponseWrappingFilter.class);
    /**
     * 默认false 不能加密返回的数据
     */
    private boolean enabledEncryptOutput = false;

    /**
     * Name of the only key in the JSON object that replaces an encrypted body.
     */
    private String encryptedSingleField = "data";
    /**
     * 输出加密需要的密钥.
     */
    private String secretKey;

    private Boolean enableSecurity;

    @Override
    protected void doFilterHttp(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {

        // Read from the servlet context attribute on the first request and kept in the field,
        // defaulting to false when absent; later requests reuse the stored value.
        if (null == enableSecurity) {
            enableSecurity = (Boolean) request.getSession().getServletContext().getAttribute(WebAppContextListener.ENABLE_SECURITY_FEATURE);
            if (null == enableSecurity) enableSecurity = false;
        }
        // 桥接包装一下，期望获取应用中各点返回值
        GenericResponseWrapper wrappedResponse = new GenericResponseWrapper(response);
        //基于数据返回缓冲
        chain.doFilter(request, wrappedResponse);
        byte[] bytes = wrappedResponse.getData();
        // With no bytes the method returns at once, so the headers and content type held by the
        // wrapper are not copied to the real response either.
        if (bytes.length == 0) {
            if (log.isDebugEnabled()) {
                log.debug("JSON数据转换失败: 源 byteArray 无内容");
            }
            return;
        }
        // Decided from the wrapper, whose content type is whatever downstream code set.
        if (requireEncryptResponse(request, wrappedResponse)) {
            if (log.isDebugEnabled()) {
                log.debug("准备加密数据: " + new String(bytes));
            }
            String encryptedData = null;
            try {
                // AESCoder returns Base64 text; any of the listed crypto failures becomes a
                // ServletException with the cause attached.
                encryptedData = AESCoder.encryptToBase64(bytes, this.secretKey, 128);
            } catch (IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | NoSuchPaddingException e) {
                throw new ServletException("加密返回数据失败", e);
            }

            //构造加密JSON返回值
            Map<String, String> singleKeyValue = new HashMap<String, String>(1);
            singleKeyValue.put(encryptedSingleField, encryptedData);
            bytes = JsonUtil.mapToJsonString(singleKeyValue).getBytes("UTF-8");
        }
        // Headers set downstream were captured by the wrapper and are copied by name; addHeader
        // appends rather than replaces.
        for (String h : wrappedResponse.getHeaderNames()) {
            response.addHeader(h, wrappedResponse.getHeader(h));
        }
        // The content type is copied unchanged, so an encrypted body is still labelled JSON.
        response.setContentType(wrappedResponse.getContentType());

        OutputStream out = response.getOutputStream();
        // Writes either the original bytes or the encrypted replacement in a single write.
        out.write(bytes);
        out.flush();
    }

    /**
     * 判断responseWrapper是否需要加密
     */
    protected boolean requireEncryptResponse(HttpServletRequest request, HttpServletResponse response) {
        if (!enabledEncryptOutput)
            return false;
        // Encryption needs a non-null JSON content type and a GenericResponseWrapper; anything
        // else goes out unencrypted.
        if (null == response.getContentType() || !MyMediaType.isContentTypeJson(response) || !(response instanceof GenericResponseWrapper)) {
            if (log.isDebugEnabled())
                log.debug("HttpServletResponse ContentType 并非 JSON, 无法实现加密");
            return false;
        }
        return true;
    }

    public void afterPropertiesSet() throws Exception {
        // Passes when encryption is off, or when it is on and a non-blank key is set.
        Assert.isTrue(!enabledEncryptOutput || StringUtils.isNotBlank(secretKey), "enabledEncryptOutput 为 true 的情况下, encryptKey 也必须设置值");
    }

    /**
     * The position in the security filter chain comes from
     * FilterChainOrder.RESPONSE_ENCRYPTION_FILTER.
     */
    public int getOrder() {
        return FilterChainOrder.RESPONSE_ENCRYPTION_FILTER;
    }

    /**
     * 属性方法
     */
    public boolean isEnabledEncryptOutput() {
        return enabledEncryptOutput;
    }

    public void setEnabledEncryptOutput(boolean enabledEncryptOutput) {
        this.enabledEncryptOutput = enabledEncryptOutput;
    }

    public void setEncryptedSingleField(String encryptedSingleField) {
        this.encryptedSingleField = encryptedSingleField;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
