/*
 * Builds an anonymous authentication that stores its key only as String.hashCode. The equals
 * method compares the parent's state and that hash, so two instances with equal parent state whose
 * keys have the same hash are equal.
 */
package com.zenrora.security.provider.anonymous;

import com.zenrora.security.provider.AbstractAuthenticationToken;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Anonymous authentication that keeps the principal and only the hash of the key. It is marked
 * authenticated as soon as it is built.
 */
public class AnonymousAuthentication
    extends AbstractAuthenticationToken
    implements Serializable {

  private int keyHash;
  private Object principal;

  public AnonymousAuthentication(String key, Object principal, String[] authorities) {
    super(authorities);

    // Runs after the parent has already received the authorities; a blank key or a null principal
    // throws before any field here is set, so every instance has a principal and the hash of a
    // non-blank key.
    if (StringUtils.isBlank(key) || null == principal) {
      throw new IllegalArgumentException("构造方法不能传入空的入参");
    }
    this.principal = principal;
    this.keyHash = key.hashCode();

    setAuthenticated(true);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    if (!super.equals(o)) {
      return false;
    }

    AnonymousAuthentication that = (AnonymousAuthentication) o;

    return keyHash == that.keyHash;
  }

  @Override
  public String getCredentials() {
    return "";
  }

  public int getKeyHash() {
    return keyHash;
  }

  @Override
  public Object getPrincipal() {
    return principal;
  }

}
