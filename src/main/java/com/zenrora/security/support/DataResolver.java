package com.zenrora.security.support;

import java.util.Map;

/**
 * 由 target 对象可以解析出一个 Map 的值, 让安全模块可用从前台传来的数据中解析出用户名和密码. <br/>
 * 真实的情形很复杂, 如:<br/>
 * <li>前台传来的请求体如 {"data" : {"username" : "aaa", "password" : "bbb"} }
 * <li>前台传来的请求体如 {"data" : "---JSON格式的字符串---" }
 * <li>前台传来的请求体如 {"username" : "aaa", "password" : "bbb" }
 */
public interface DataResolver {

  /**
   * Returns the business data as a Map, whichever request shape the target has.
   */
  public Map<String, Object> resolve(Object target);

}
