/*
 * Matches urls against Java regular expressions that must cover the whole url, with an option to
 * lower-case patterns when they are compiled.
 */
package com.zenrora.infrastructure.web;

import java.util.regex.Pattern;

/**
 * 正则表达式的 url 匹配器, 模式须匹配整个 url
 */
public class RegexUrlPathMatcher implements UrlMatcher {

    private boolean requiresLowerCaseUrl = false;

    @Override
    public Object compile(String urlPattern) {
        // Only the pattern is lower-cased. pathMatchesUrl uses the url exactly as given, so with
        // this flag on, the url must already be lower-case to match.
        if (requiresLowerCaseUrl()) {
            return Pattern.compile(urlPattern.toLowerCase());
        }

        return Pattern.compile(urlPattern);
    }

    @Override
    public boolean pathMatchesUrl(Object compiledUrlPattern, String url) {
        // matches() must cover the full url. "/admin/.*" matches "/admin/x" but not
        // "/app/admin/x".
        return ((Pattern) compiledUrlPattern).matcher(url).matches();
    }

    @Override
    public String getUniversalMatchPattern() {
        // Matches any url, including the empty string.
        return ".*";
    }

    @Override
    public boolean requiresLowerCaseUrl() {
        return requiresLowerCaseUrl;
    }

    @Override
    public String toString() {
        return "RegexUrlPathMatcher{requiresLowerCaseUrl=" + requiresLowerCaseUrl + '}';
    }

    public void setRequiresLowerCaseUrl(boolean requiresLowerCaseUrl) {
        this.requiresLowerCaseUrl = requiresLowerCaseUrl;
    }
}
