/*
 * Reads login fields from a JSON request body. The body is parsed into a map once per request and
 * cached under the request attribute "paramCache". Because the input stream can be consumed only
 * once, later lookups of other fields reuse that map, and any missing field yields an empty
 * string.
 */
package com.zenrora.security.ui.webapp;

import com.zenrora.infrastructure.REST.JsonUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class JsonRequestParameterResolver implements RequestParameterResolver {
    private static final Logger log = LoggerFactory.getLogger(JsonRequestParameterResolver.class);

    private static final String CACHE_SLOT = "paramCache";

    @Override
    public Object getParamFromRequest(HttpServletRequest request, String parameterName) {
        // The first lookup reads and parses the body; every later call on the same request skips
        // straight to the cached map.
        if (null == request.getAttribute(CACHE_SLOT)) {
            request.setAttribute(CACHE_SLOT, readRequestContent(request));
        }
        Object value = ((Map<String, Object>) request.getAttribute(CACHE_SLOT)).get(parameterName);
        // A JSON null and an absent key both come back as "", while other values keep their parsed
        // type.
        return null != value ? value : "";
    }

    private Map<String, Object> readRequestContent(HttpServletRequest request) {
        Map<String, Object> result = null;
        try {
            byte[] bs = IOUtils.toByteArray(request.getInputStream());
            // An empty body fails here with IllegalArgumentException, as does an IOException
            // below, so callers see one exception type for unreadable input.
            Assert.isTrue(!ArrayUtils.isEmpty(bs), "无法从 HttpServletRequest 中读取JSON数据");
            result = JsonUtil.jsonByteArrayToMap(bs);
            if (result.size() == 0) {
                log.warn("从 HttpServletRequest 未获得有效数据");
            }
        } catch (IOException e) {
            if (log.isDebugEnabled()) {
                log.warn("处理 request 请求流错误: " + e.getMessage());
            }
            throw new IllegalArgumentException(e);
        }
        log.debug("get data from request, fields: {}", result.keySet());
        return result;
    }
}
