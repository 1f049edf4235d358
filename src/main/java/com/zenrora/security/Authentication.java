/*
 * Contract for an authentication token: principal, credentials, granted authority names as
 * strings, details, and a mutable authenticated flag. It is also a Principal and Serializable.
 */
package com.zenrora.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * 安全认证对象: 用户身份、凭证、权限及附加信息
 */
public interface Authentication extends Principal, Serializable {

    String[] getAuthorities();

    Object getCredentials();

    Object getDetails();

    Object getPrincipal();

    boolean isAuthenticated();

    void setAuthenticated(boolean authenticated);
}
