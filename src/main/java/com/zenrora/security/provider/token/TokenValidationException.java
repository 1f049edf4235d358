/*
 * Signals failed content checks in doValidate; validate then returns false.
 */
package com.zenrora.security.provider.token;

public class TokenValidationException extends TokenException {

  public TokenValidationException(String msg) {
    super(msg);
  }

}
