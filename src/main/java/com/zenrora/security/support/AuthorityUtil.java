/*
 * Static helpers over the current user's authorities, read from the authentication in
 * SecurityHolder.
 */
package com.zenrora.security.support;

import com.zenrora.security.Authentication;
import com.zenrora.security.SecurityHolder;

import java.util.HashSet;
import java.util.Set;

public abstract class AuthorityUtil {

  public static final String[] NO_AUTHORITIES = new String[0];

  /**
   * 当前用户是不是有此权限
   */
  public static boolean userHasAuthority(String authority) {

    String[] authorities = getUserAuthorities();
    for (int i = 0; i < authorities.length; i++) {
      // This is an exact, case-sensitive match. A null authority argument throws
      // NullPointerException whenever the user has at least one authority.
      if (authority.equals(authorities[i])) {
        return true;
      }
    }
    return false;
  }

  private static String[] getUserAuthorities() {

    Authentication auth = SecurityHolder.getAuthentication();
    // No authentication, or one with null authorities, yields the shared empty array, so lookups
    // return false instead of failing.
    if (null == auth || null == auth.getAuthorities()) {
      return NO_AUTHORITIES;
    }
    return auth.getAuthorities();

  }

  /**
   * 把授权数组转换为 Set
   */
  public static Set<String> authorityArrayToSet(String[] authorities) {
    // Duplicates collapse into one entry; a null array throws NullPointerException.
    Set<String> s = new HashSet<>(authorities.length);
    for (int i = 0; i < authorities.length; i++) {
      s.add(authorities[i]);
    }
    return s;
  }

}
