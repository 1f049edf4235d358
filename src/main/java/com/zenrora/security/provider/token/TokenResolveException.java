/*
 * Signals a token that cannot be parsed; BaseTokenValidator also throws it for a null token.
 */
package com.zenrora.security.provider.token;

public class TokenResolveException extends TokenException {

  private static final long serialVersionUID = 5902712389025552229L;

  public TokenResolveException(String msg) {
    super(msg);
  }

}
