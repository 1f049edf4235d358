/*
 * Resolves a request map whose dataFieldKey entry holds AES-encrypted text. The entry is decrypted
 * with secretKey, and the resulting JSON text becomes the returned map. afterPropertiesSet
 * requires a non-blank key.
 */
package com.zenrora.security.support;

import com.zenrora.infrastructure.REST.JsonUtil;
import com.zenrora.security.crypto.AESCoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * 请求中的内容是一种字符串, 从 Map 中取到这串字符后用 AES 解密然后转换为 Map 返回. <br/>
 * <br/>
 * 加密的内容应该是key:value形式的json/map字符串
 */
public class AESContentRequestDataResolver implements DataResolver, InitializingBean {

  /** 指定放数据的 key */
  private String dataFieldKey = "data";

  /** 用于aes解密的密钥 */
  private String secretKey;

  @SuppressWarnings("unchecked")
  @Override
  public Map<String, Object> resolve(Object target) {
    
    // A target that is not a Map fails here with IllegalArgumentException.
    Assert.isInstanceOf(Map.class, target, "target 必须是一个 java.util.Map 的实例");
    Map m = (Map) target;
    // The entry is converted with toString, so a missing or null entry under dataFieldKey throws
    // NullPointerException before any decryption.
    String encrypted = m.get(dataFieldKey).toString();
    String decrypted = null;

    try {
      // The decrypted bytes are read as UTF-8, so the plaintext JSON has to be UTF-8 encoded.
      decrypted = new String(AESCoder.decrypt(encrypted.getBytes(), secretKey, 128),
          StandardCharsets.UTF_8);
    } catch (IllegalBlockSizeException
        | InvalidKeyException
        | NoSuchAlgorithmException
        | BadPaddingException
        | NoSuchPaddingException e) {
      // Each listed crypto failure becomes an IllegalArgumentException that keeps the cause.
      // Callers therefore handle one exception type for both decryption errors and JSON errors.
      throw new IllegalArgumentException("无法解密请求数据: " + e, e);
    }

    try {
      return JsonUtil.jsonStringToMap(decrypted);
    } catch (IOException e) {
      throw new IllegalArgumentException("解密后的请求数据不是 JSON: " + e.getMessage(), e);
    }
  }


  @Override
  public void afterPropertiesSet() throws Exception {
    Assert.hasText(secretKey, "密钥必须设置");
  }

  public String getDataFieldKey() {
    return dataFieldKey;
  }

  public void setDataFieldKey(String dataFieldKey) {
    this.dataFieldKey = dataFieldKey;
  }

  public String getSecretKey() {
    return secretKey;
  }

  public void setSecretKey(String secretKey) {
    this.secretKey = secretKey;
  }

}
