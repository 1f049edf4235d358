/*
 * Template for checking a token in two phases. validate turns the token object into a string with
 * decodeToken, parses it into a map with resolveToken, and then hands the map and the request to
 * doValidate. A parse failure returns false: a TokenException is logged at debug and any other
 * exception at warn. A TokenValidationException from doValidate also returns false, while other
 * exceptions from it propagate.
 */
package com.zenrora.security.provider.token;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * token (入参)的验证有两步: <li>1. token 是由合法的私钥签发的, resolveToken 做这件事情, 若解析失败则是 "token 解析不合法" <li>2. token 有没有过期, 是否有效, doValidate 做这件事情, 若验证失败则是
 * "token 内容验证不合法"
 */
public abstract class BaseTokenValidator implements TokenValidator {

  private final static Logger log = LoggerFactory.getLogger(BaseTokenValidator.class);

  @Override
  public boolean validate(Object tokenObject, HttpServletRequest request) {
    boolean isValid = true;
    // A null token does not give false: the exception is thrown outside the try, so the caller
    // receives it.
    if (null == tokenObject) {
      throw new TokenResolveException("令牌解析出错: 不能为null");
    }
    Map<String, Object> tokenContentMap;
    try {
      tokenContentMap = resolveToken(decodeToken(tokenObject));
    } catch (TokenException e) {
      if (log.isDebugEnabled()) {
        log.debug("令牌解析出错: " + e.getMessage());
      }
      return false;
    } catch (Exception e) {
      log.warn("令牌解密出现问题: " + e.getMessage());
      return false;
    }

    try {
      doValidate(tokenContentMap, request);
    } catch (TokenValidationException e) {
      if (log.isDebugEnabled()) {
        log.debug("令牌: " + tokenContentMap + " 经检验是无效的: " + e.getMessage());
      }
      isValid = false;
    }

    return isValid;
  }

  protected abstract void doValidate(Map<String, Object> tokenContentMap,
      HttpServletRequest request)
      throws TokenValidationException;

  /**
   * 令牌解析出错就抛出 TokenException 或子类
   */
  protected abstract Map<String, Object> resolveToken(String token);

  protected abstract String decodeToken(Object tokenObject)
      throws Exception;

}
