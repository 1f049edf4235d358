/*
 * Looks up the configuration attributes that guard a secure object, lists all known definitions,
 * and reports which object types it handles.
 */
package com.zenrora.security.interceptor;

import com.zenrora.security.ConfigAttributeDefinition;

import java.util.Collection;

/**
 * 给出受保护对象所对应的安全配置
 */
public interface ObjectDefinitionSource {

    ConfigAttributeDefinition getAttributes(Object secureObject) throws IllegalArgumentException;

    Collection<ConfigAttributeDefinition> getConfigAttributeDefinitions();

    boolean supports(Class clz);
}
