/*
 * Base of the token exceptions; BaseTokenValidator catches it as a parse failure.
 */
package com.zenrora.security.provider.token;

public class TokenException extends com.zenrora.security.SecurityException {

  public TokenException(String msg) {
    super(msg);
  }

}
