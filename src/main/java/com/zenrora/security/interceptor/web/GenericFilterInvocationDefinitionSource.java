/*
 * Maps URL patterns to configuration attributes and answers which attributes guard the URL of a
 * FilterInvocation. Patterns are compiled by the supplied UrlMatcher and kept in insertion-ordered
 * maps: one general map plus one map per HTTP method. Lookup tries the map for the request's
 * method first, then the general map. In each map, the first pattern that matches wins.
 */
package com.zenrora.security.interceptor.web;

import com.zenrora.infrastructure.interceptor.FilterInvocation;
import com.zenrora.infrastructure.web.UrlMatcher;
import com.zenrora.security.ConfigAttributeDefinition;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.LinkedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class GenericFilterInvocationDefinitionSource implements
		FilterInvocationDefinitionSource {
	private static final Logger log = LoggerFactory
			.getLogger(GenericFilterInvocationDefinitionSource.class);

	/**
	 * Must stay sorted because names are checked with Arrays.binarySearch. The check is
	 * case-sensitive, so "get" is rejected.
	 */
	private static final String[] HTTP_METHODS = { "DELETE", "GET", "HEAD",
			"OPTIONS", "POST", "PUT", "TRACE" };
	/**
	 * The first matching pattern wins, so more specific patterns must be added before broader
	 * ones.
	 */
	private Map<Object, ConfigAttributeDefinition> requestMap = new LinkedHashMap();

	private Map<String, Map<Object, ConfigAttributeDefinition>> httpMethodMap = new HashMap();

	private UrlMatcher urlMatcher;
	private boolean stripQueryStringFromUrl;

	public GenericFilterInvocationDefinitionSource(UrlMatcher urlMatcher) {
		this.urlMatcher = urlMatcher;
	}

	void addSecureUrl(String pattern, ConfigAttributeDefinition cad) {
		addSecureUrl(pattern, null, cad);
	}

	void addSecureUrl(String pattern, String method,
			ConfigAttributeDefinition cad) {
		Map reqMap = getRequestMapForHttpMethod(method);

		// A compiled key equal to an existing one replaces that entry's attributes rather than
		// adding a second entry.
		reqMap.put(this.urlMatcher.compile(pattern), cad);
		if (log.isDebugEnabled())
			log.debug("添加了URL模式: " + pattern + "; 配置: " + cad
					+ (StringUtils.hasText(method) ? "; HTTP METHOD: " + method : ""));
	}

	private Map<Object, ConfigAttributeDefinition> getRequestMapForHttpMethod(
			String method) {
		// A null or blank method selects the general map. A known method gets its own map, created
		// on first use.
		if (!StringUtils.hasText(method)) {
			return this.requestMap;
		}

		if (Arrays.binarySearch(HTTP_METHODS, method) < 0) {
			throw new IllegalArgumentException("无法识别的HTTP方法: " + method);
		}

		Map<Object, ConfigAttributeDefinition> methodMap = this.httpMethodMap.get(method);

		if (null == methodMap) {
			methodMap = new LinkedMap();
			this.httpMethodMap.put(method, methodMap);
		}

		return methodMap;
	}

	@Override
	public ConfigAttributeDefinition getAttributes(Object secureObject)
			throws IllegalArgumentException {
		if ((null == secureObject) || (!supports(secureObject.getClass()))) {
			throw new IllegalArgumentException("只接受 FilterInvocation 对象");
		}

		// The strip flag is passed inverted to getRequestUrl. The URL is lower-cased only when the
		// matcher was set up to expect lower-case URLs.
		String url = ((FilterInvocation) secureObject)
				.getRequestUrl(!this.stripQueryStringFromUrl);
		if (toLowercaseBeforeComparison()) {
			url = url.toLowerCase();
		}
		String method = ((FilterInvocation) secureObject).getHttpRequest()
				.getMethod();

		return lookupAttributes(url, method);
	}

	private ConfigAttributeDefinition lookupAttributes(String url) {
		return lookupAttributes(url, null);
	}

	private ConfigAttributeDefinition lookupAttributes(String url, String method) {
		ConfigAttributeDefinition attributes = null;

		// A null method, or a method with no patterns of its own, finds no map here and goes
		// straight to the general map. A method map that has no match also falls back to the
		// general map.
		Map<Object, ConfigAttributeDefinition> methodSpecMap = this.httpMethodMap.get(method);

		if (null != methodSpecMap) {
			attributes = getUrlInMap(methodSpecMap, url);
		}

		if (null == attributes) {
			attributes = getUrlInMap(this.requestMap, url);
		}

		return attributes;
	}

	private ConfigAttributeDefinition getUrlInMap(
			Map<Object, ConfigAttributeDefinition> urlMap, String url) {
		Set<Map.Entry<Object, ConfigAttributeDefinition>> entries = urlMap
				.entrySet();

		// Scans linearly in map order, so cost grows with the number of patterns.
		for (Map.Entry<Object, ConfigAttributeDefinition> e : entries) {
			Object pat = e.getKey();
			boolean matched = this.urlMatcher.pathMatchesUrl(pat, url);
			if (log.isDebugEnabled()) {
				log.debug("给出的url: " + url + " 与给定的模式: " + pat + " 的匹配结果为: "
						+ matched);
			}
			if (matched) {
				return e.getValue();
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("没有发现匹配于url: " + url + "的模式");
		}
		return null;
	}

	public int getRequestMapSize(String httpMethod) {
		// A known method with no patterns of its own reports the general map's size, not zero.
		if (StringUtils.hasText(httpMethod)) {
			if (Arrays.binarySearch(HTTP_METHODS, httpMethod) < 0) {
				throw new IllegalArgumentException("无法识别的HTTP方法: "
						+ httpMethod);
			}
			Map<Object, ConfigAttributeDefinition> m = this.httpMethodMap.get(httpMethod);

			if (null != m) {
				return m.size();
			}
		}
		return this.requestMap.size();
	}

	@Override
	public Collection<ConfigAttributeDefinition> getConfigAttributeDefinitions() {
		// Only the general map's attributes are returned, as a read-only view that reflects later
		// additions. Method-specific entries are left out.
		return Collections.unmodifiableCollection(this.requestMap.values());
	}

	public boolean toLowercaseBeforeComparison() {
		return this.urlMatcher.requiresLowerCaseUrl();
	}

	@Override
	public boolean supports(Class clz) {
		return FilterInvocation.class.isAssignableFrom(clz);
	}

	/**
	 * Both getters return the live maps, so changes made through them affect lookups directly.
	 */
	protected Map<Object, ConfigAttributeDefinition> getRequestMap() {
		return this.requestMap;
	}

	protected Map<String, Map<Object, ConfigAttributeDefinition>> getHttpMethodMap() {
		return this.httpMethodMap;
	}

	public void setStripQueryStringFromUrl(boolean stripQueryStringFromUrl) {
		this.stripQueryStringFromUrl = stripQueryStringFromUrl;
	}
}
