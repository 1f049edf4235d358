/*
 * A single security setting, exposed as its string value.
 */
package com.zenrora.security;

/**
 * 一条安全配置属性, 如 ROLE_ADMIN
 */
public interface ConfigAttribute {

    String getAttribute();
}
