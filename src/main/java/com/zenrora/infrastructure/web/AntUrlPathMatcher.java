/*
 * Implements UrlMatcher with Spring's AntPathMatcher: compile lower-cases a pattern when the flag
 * is on, and pathMatchesUrl tests a url against the compiled pattern's string form.
 */
package com.zenrora.infrastructure.web;

import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

public class AntUrlPathMatcher implements UrlMatcher {

    /**
     * Defaults to true, so patterns are lower-cased unless setRequiresLowerCaseUrl(false) runs
     * before compile.
     */
    private boolean requiresLowerCaseUrl = true;
    private PathMatcher matcher;

    public AntUrlPathMatcher() {
        matcher = new AntPathMatcher();
    }

    @Override
    public Object compile(String urlPattern) {
        if (requiresLowerCaseUrl()) {
            return urlPattern.toLowerCase();
        }

        return urlPattern;
    }

    @Override
    public boolean pathMatchesUrl(Object compiledUrlPattern, String url) {
        // The url is matched exactly as passed in, and lower-casing applies only to the pattern in
        // compile.
        return matcher.match(compiledUrlPattern.toString(), url);
    }

    @Override
    public String getUniversalMatchPattern() {
        return "/**";
    }

    @Override
    public boolean requiresLowerCaseUrl() {
        return requiresLowerCaseUrl;
    }

    @Override
    public String toString() {
        return "AntUrlPathMatcher{requiresLowerCaseUrl=" + requiresLowerCaseUrl + '}';
    }

    public void setRequiresLowerCaseUrl(boolean requiresLowerCaseUrl) {
        this.requiresLowerCaseUrl = requiresLowerCaseUrl;
    }
}
