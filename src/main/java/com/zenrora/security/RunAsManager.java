/*
 * Supplies a replacement token for one secured call; FilterSecurityInterceptor treats a null
 * result as no replacement.
 */
package com.zenrora.security;

/**
 * 为本次访问构造临时替代的认证对象 (run-as)
 */
public interface RunAsManager {

    Authentication buildRunAs(Authentication authentication, Object secureObject, ConfigAttributeDefinition config);

    boolean supports(ConfigAttribute attribute);

    boolean supports(Class clz);
}
