/*
 * Resolves plain request data from a Map target. When dataKey is blank, the whole map is returned;
 * otherwise only the value stored under dataKey is returned.
 */
package com.zenrora.security.support;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * 用于解析以明文形式传过来的数据
 */
public class PlainTextContentRequestDataResolver implements DataResolver, InitializingBean {

  private static final Logger log = LoggerFactory.getLogger(PlainTextContentRequestDataResolver.class);
  
  private String dataKey;
  
  @Override
  public Map<String, Object> resolve(Object target) {

    // A target that is not a Map fails with IllegalArgumentException.
    Assert.isInstanceOf(Map.class, target);
    
    Map targetMap = (Map) target;
    
    // 未指定 dataKey 时整个 Map 即为业务数据
    Object business = StringUtils.isBlank(dataKey) ? targetMap : targetMap.get(dataKey);
    
    // The value is cast without a check. A missing key returns null, and a value that is not a
    // Map, such as a JSON string, throws ClassCastException.
    Map<String, Object> businessMap = (Map) business;
    return businessMap;
  }
  
  private void resolveMap(Map value) {
  }

  private void resolveStringArray(String[] value) {
  }

  private void resolveCollection(Collection value) {
  }

  private void resolveString(String value) {
  }
  
  @Override
  public void afterPropertiesSet() throws Exception {
    // A blank dataKey is allowed and only logged, since resolve then treats the whole map as the
    // data.
    if (StringUtils.isBlank(dataKey)) {
      log.debug("dataKey 没有设置, 请求中的JSON整个被视为业务数据");
    }
  }

  public String getDataKey() {
    return dataKey;
  }

  public void setDataKey(String dataKey) {
    this.dataKey = dataKey;
  }

}
