/*
 * Authentication token for a remembered login. The constructor rejects a blank key or a null
 * principal, keeps only the key's hash code and marks the token authenticated. Equality adds the
 * class and the key hash to the superclass comparison, so tokens built from different keys differ
 * even when the principal is the same.
 */
package com.zenrora.security.provider.rememberMe;

import com.zenrora.security.provider.AbstractAuthenticationToken;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class RememberMeAuthentication
    extends AbstractAuthenticationToken
    implements Serializable {

  private int keyHash;
  private Object principal;
  
  public RememberMeAuthentication(String key, Object principal, String[] authorities) {
    super(authorities);

    if (StringUtils.isBlank(key) || null == principal) {
      throw new IllegalArgumentException("构造方法不能传入空的入参");
    }
    this.principal = principal;
    this.keyHash = key.hashCode();

    // This runs only after the checks above pass, so every instance starts out authenticated.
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

    RememberMeAuthentication that = (RememberMeAuthentication) o;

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
