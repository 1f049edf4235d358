/*
 * Servlet filter that logs each request at debug level as "[uri]: " followed by its form
 * parameters or its raw body, then continues the chain. It acts only while the servlet context
 * carries the print flag, and URIs containing any excludeUrls entry pass through unlogged. To log
 * the body, the request is wrapped in GenericRequestWrapper and the bytes it returns are logged.
 * That wrapper, not the original request, is handed on down the chain.
 */
package com.zenrora.infrastructure.console;

import com.zenrora.infrastructure.REST.MyMediaType;
import com.zenrora.infrastructure.interceptor.support.GenericRequestWrapper;
import com.zenrora.infrastructure.web.WebAppContextListener;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 直接显示客户端请求参数
 * 	1). 支撑 ContentType=["application/json"] 的请求 
 *  2). 支撑通用的 POST 请求 
 * 
 * 默认情况下，本处理链不生效，仅在开启参数打印(ENABLE_PARAMETER_CONSOLE_PRINT)的系统中生效
 * 请求地址包含 excludeUrls 中配置的内容时不予显示
 * </pre>
 */
public class ParameterDisplayConsole implements Filter {
	private static final Logger log = LoggerFactory.getLogger(ParameterDisplayConsole.class);
	/**
	 * Holds the comma-split excludeUrls entries. It stays empty unless init finds a non-blank
	 * value.
	 */
	private String[] excludes = new String[0];
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, final FilterChain chain)
			throws IOException, ServletException {
		// Logging happens only when the servlet context has an ENABLE_PARAMETER_CONSOLE_PRINT
		// attribute, whatever its value. Otherwise the request passes straight through.
		if (null == request.getServletContext().getAttribute(WebAppContextListener.ENABLE_PARAMETER_CONSOLE_PRINT)){
			chain.doFilter(request, response);
			return;
		}
		HttpServletRequest httpReq = (HttpServletRequest)request;
		String uri = httpReq.getRequestURI();
		for (String ex : excludes){
			// This is a plain substring test, so an entry "/static" also skips "/app/static/a.js".
			if (uri.contains(ex)){
				chain.doFilter(request, response);
				return;
			}
		}
		StringBuilder sb = new StringBuilder("[" + uri + "]: ");
		// A non-null content type that is not JSON, such as a form post, logs parameters as k=v|
		// pairs. JSON requests and requests without a content type log the body instead.
		if (null != httpReq.getContentType() && !MyMediaType.isContentTypeJson(httpReq)) {
			Enumeration<String> params = request.getParameterNames();
			while (params.hasMoreElements()){
				String k = params.nextElement();
				sb.append(k).append("=").append(request.getParameter(k)).append("|");
			}
			log.debug(sb.toString());
			chain.doFilter(request, response);
		}
		else{
			GenericRequestWrapper requestWrapper = new GenericRequestWrapper(httpReq, true);
			byte[] bs = requestWrapper.getRequestData();
			// The body is decoded with the platform default charset.
			sb.append(new String(bs));
			log.debug(sb.toString());
			chain.doFilter(requestWrapper, response);
		}
	}
	
	@Override
	public void init(FilterConfig config) throws ServletException {
		String excludes = config.getInitParameter("excludeUrls");
		// Entries are not trimmed, so "a, b" yields " b" with its leading space.
		if (StringUtils.isNotBlank(excludes))
			this.excludes = excludes.split(",");
	}
	
	@Override
	public void destroy() {}
	
}
