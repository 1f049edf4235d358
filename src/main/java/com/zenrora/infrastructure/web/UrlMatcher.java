package com.zenrora.infrastructure.web;

/**
 * A pattern is compiled once, and the result of compile is then passed to pathMatchesUrl for each
 * url.
 */
public abstract interface UrlMatcher {
    public abstract Object compile(String urlPattern);

    public abstract boolean pathMatchesUrl(Object compiledUrlPattern, String url);

    public abstract String getUniversalMatchPattern();

    /**
     * When true, callers should lower-case urls before matching, since compile lowers only the
     * pattern.
     */
    public abstract boolean requiresLowerCaseUrl();
}
