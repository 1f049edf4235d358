/*
 * Contract for deciding whether a request's token object is valid; BaseTokenValidator implements
 * it.
 */
package com.zenrora.security.provider.token;

import javax.servlet.http.HttpServletRequest;

public interface TokenValidator {
  
  public boolean validate(Object tokenObject, HttpServletRequest request);

}
