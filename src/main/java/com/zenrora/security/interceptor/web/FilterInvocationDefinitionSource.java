/*
 * Marker type for attribute sources that look up security attributes for web filter invocations.
 */
package com.zenrora.security.interceptor.web;

import com.zenrora.security.interceptor.ObjectDefinitionSource;

public interface FilterInvocationDefinitionSource extends
		ObjectDefinitionSource {
}
