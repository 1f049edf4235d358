/*
 * Strategy for matching urls against patterns first converted by compile, with a lower-case
 * requirement flag.
 */
package com.zenrora.infrastructure.web;

public interface UrlMatcher {
    Object compile(String urlPattern);

    boolean pathMatchesUrl(Object compiledUrlPattern, String url);

    String getUniversalMatchPattern();

    boolean requiresLowerCaseUrl();
}
