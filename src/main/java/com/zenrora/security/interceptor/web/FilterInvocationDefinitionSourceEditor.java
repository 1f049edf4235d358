/*
 * Parses multi-line text into a GenericFilterInvocationDefinitionSource for use as a bean property
 * value. Directive words anywhere in the text choose Ant or regex matching and lower-case
 * comparison. Each non-comment line of the form pattern=ATTR1,ATTR2 is then compiled by the chosen
 * matcher and added in text order, which is also the order patterns are tried at lookup. In Ant
 * mode, query-string stripping is turned on once all lines are read.
 */
package com.zenrora.security.interceptor.web;

import com.zenrora.infrastructure.web.AntUrlPathMatcher;
import com.zenrora.infrastructure.web.RegexUrlPathMatcher;
import com.zenrora.infrastructure.web.UrlMatcher;
import com.zenrora.security.ConfigAttributeDefinition;

import java.beans.PropertyEditorSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterInvocationDefinitionSourceEditor extends PropertyEditorSupport {
	private static final Logger log = LoggerFactory
			.getLogger(FilterInvocationDefinitionSourceEditor.class);

	/**
	 * Directive words are found by plain substring search over the whole text, so they take effect
	 * even inside a line that begins with //.
	 */
	public static final String DC_CONVERT_URL_TO_LOWCASE_BEFORE_COMPARISON = "CONVERT_URL_TO_LOWCASE_BEFORE_COMPARISON";
	public static final String DC_PATTERN_TYPE_ANT = "PATTERN_TYPE_ANT";

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		// Blank or null input gives a source with a regex matcher and no patterns, so every lookup
		// returns null.
		if (StringUtils.isBlank(text)) {
			setValue(new GenericFilterInvocationDefinitionSource(
					new RegexUrlPathMatcher()));
			return;
		}

		boolean byAnt = text.contains(DC_PATTERN_TYPE_ANT);
		boolean toLowercase = text.contains(DC_CONVERT_URL_TO_LOWCASE_BEFORE_COMPARISON);

		if (log.isDebugEnabled()) {
			if (byAnt) {
				log.debug("发现配置 PATTERN_TYPE_ANT , 使用 ant 路径表达式");
			}
			if (toLowercase) {
				log.debug("发现配置 CONVERT_URL_TO_LOWCASE_BEFORE_COMPARISON , 将所有url转换为小写再进行比较");
			}
		}

		BufferedReader br = new BufferedReader(new StringReader(text));
		GenericFilterInvocationDefinitionSource fids = new GenericFilterInvocationDefinitionSource(
				createMatcher(byAnt, toLowercase));

		// Counts lines from one, and is used only in the debug log.
		int i = 1;

		while (true) {
			String line = null;
			try {
				line = br.readLine();
			} catch (IOException e) {
				throw new IllegalArgumentException(e.getMessage());
			}

			if (null == line) {
				if (byAnt) {
					fids.setStripQueryStringFromUrl(true);
				}
				super.setValue(fids);
				return;
			}

			line = line.trim();
			if (log.isDebugEnabled()) {
				log.debug("第 " + i + " 行: " + line);
			}

			// Lines starting with // are skipped. A directive must stand alone on its line, so a
			// line naming both directives, or also holding '=', is rejected.
			if (!line.startsWith("//")) {
				if (line.contains(DC_PATTERN_TYPE_ANT)
						&& line.contains(DC_CONVERT_URL_TO_LOWCASE_BEFORE_COMPARISON)) {
					throw new IllegalArgumentException("配置定义书写不规范: " + line);
				}

				if ((line.contains(DC_PATTERN_TYPE_ANT)
						|| line.contains(DC_CONVERT_URL_TO_LOWCASE_BEFORE_COMPARISON))
						&& line.indexOf('=') >= 0) {
					throw new IllegalArgumentException("配置定义书写不规范: " + line);
				}

				// Other lines with no '=', such as blank lines or the directive lines themselves,
				// add nothing.
				if (line.contains("=")) {
					if (line.contains("==")) {
						throw new IllegalArgumentException("不应该在这里出现 '==' : "
								+ line);
					}

					// The split is at the last '=', so "/a=b=ROLE_X" gives the pattern "/a=b" and
					// the value "ROLE_X". Spaces on either side of the '=' are not trimmed.
					String key = StringUtils.substringBeforeLast(line, "=");
					String value = StringUtils.substringAfterLast(line, "=");

					if ((StringUtils.isBlank(key)) || (StringUtils.isBlank(value))) {
						throw new IllegalArgumentException("在配置行 :" + line
								+ " 解析key/value 出错");
					}

					// The split drops empty tokens, so "ROLE_A,,ROLE_B" gives two attributes.
					String[] tokens = StringUtils.split(value, ",");

					fids.addSecureUrl(key, new ConfigAttributeDefinition(tokens));
				}
			}
			i++;
		}
	}

	/**
	 * Both matcher kinds get the same lower-case flag, which the source later reads back through
	 * toLowercaseBeforeComparison.
	 */
	private UrlMatcher createMatcher(boolean byAnt, boolean convertUrlToLowerCase) {
		UrlMatcher matcher = null;

		if (byAnt) {
			matcher = new AntUrlPathMatcher();
			((AntUrlPathMatcher) matcher)
					.setRequiresLowerCaseUrl(convertUrlToLowerCase);
		} else {
			matcher = new RegexUrlPathMatcher();
			((RegexUrlPathMatcher) matcher)
					.setRequiresLowerCaseUrl(convertUrlToLowerCase);
		}
		return matcher;
	}
}
