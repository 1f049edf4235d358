/*
 * Supplies three token steps: decryption of the token text with secretKey, parsing of the
 * plaintext as a JSON map, and a check that the map holds a numeric timestamp within validity
 * milliseconds of the server clock. secretKey must be set, which afterPropertiesSet checks.
 */
package com.zenrora.security.provider.token;

import com.zenrora.infrastructure.REST.JsonUtil;
import com.zenrora.security.crypto.AESCoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * AES 加密的 JSON 令牌, 其中的 timestamp (毫秒) 与当前时间相差不得超过 validity
 */
public class AESTokenValidator extends BaseTokenValidator implements InitializingBean {

  /** 解密令牌的密钥 */
  private String secretKey;

  /** 令牌有效的时间窗口, 毫秒 */
  private long validity = 5 * 60 * 1000L;

  @Override
  public void afterPropertiesSet() throws Exception {
    Assert.hasText(secretKey, "secretKey 必须设置");
  }

  @Override
  protected String decodeToken(Object tokenObject) throws Exception {
    // Decrypts the token's string form, given as UTF-8 bytes, with secretKey and 128 as AESCoder's
    // size argument, and reads the plaintext as UTF-8.
    return new String(AESCoder.decrypt(tokenObject.toString().getBytes(StandardCharsets.UTF_8), secretKey, 128),
        StandardCharsets.UTF_8);
  }

  @Override
  protected Map<String, Object> resolveToken(String token) {
    try {
      return JsonUtil.jsonStringToMap(token);
    } catch (IOException | RuntimeException e) {
      // Both parse failures and runtime errors from the JSON parser become one
      // TokenResolveException carrying the parser's message.
      throw new TokenResolveException("令牌不是 JSON 对象: " + e.getMessage());
    }
  }

  @Override
  protected void doValidate(Map<String, Object> tokenContentMap, HttpServletRequest request)
      throws TokenValidationException {
    Object timestamp = tokenContentMap.get("timestamp");
    if (!(timestamp instanceof Number)) {
      throw new TokenValidationException("令牌中没有 timestamp");
    }
    // The window is symmetric: with the default 300000 ms, a timestamp 600000 ms old or 400000 ms
    // ahead fails, while one 1000 ms old passes.
    if (Math.abs(System.currentTimeMillis() - ((Number) timestamp).longValue()) > validity) {
      throw new TokenValidationException("令牌已过期");
    }
  }

  public void setSecretKey(String secretKey) {
    this.secretKey = secretKey;
  }

  public void setValidity(long validity) {
    this.validity = validity;
  }
}
