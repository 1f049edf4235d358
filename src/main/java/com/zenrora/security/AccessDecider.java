/*
 * Authorization check that returns normally to allow and throws to deny. Its supports methods
 * report which attributes and secure object types it handles.
 */
package com.zenrora.security;

/**
 * 访问决策器: 决定认证对象能否访问受保护对象
 */
public interface AccessDecider {

    void decide(Authentication authentication, Object secureObject, ConfigAttributeDefinition config)
            throws AccessDeniedException, InsufficientAuthenticationException;

    boolean supports(ConfigAttribute attribute);

    boolean supports(Class clz);
}
