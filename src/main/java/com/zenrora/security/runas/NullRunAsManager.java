/*
 * RunAsManager that never substitutes another identity. buildRunAs returns null, supports refuses
 * every config attribute, and supports accepts every secure object class.
 */
package com.zenrora.security.runas;

import com.zenrora.security.Authentication;
import com.zenrora.security.ConfigAttribute;
import com.zenrora.security.ConfigAttributeDefinition;
import com.zenrora.security.RunAsManager;

public class NullRunAsManager implements RunAsManager {

  @Override
  public Authentication buildRunAs(Authentication authentication, Object secureObject, ConfigAttributeDefinition config) {
    return null;
  }

  @Override
  public boolean supports(ConfigAttribute attribute) {
    return false;
  }

  @Override
  public boolean supports(Class clz) {
    return true;
  }

}
