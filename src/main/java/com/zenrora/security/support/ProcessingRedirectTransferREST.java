/*
 * REST endpoints under the redirect mapping that report a login outcome as JSON. exceptionTransfer
 * passes the optional cause and code to exceptionWrapper. normalTransfer wraps a normal result
 * with normalWrapper and adds the current user's details. afterPropertiesSet requires both
 * wrappers, since each endpoint calls its wrapper without a null check.
 */
package com.zenrora.security.support;

import com.zenrora.infrastructure.REST.RestResponse;
import com.zenrora.security.Authentication;
import com.zenrora.security.SecurityHolder;
import com.zenrora.security.ui.RedirectTransferWrapper;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 处理登录后处理结果的 REST. 登录结果有两种 <li/>正常跳转 <li/>异常
 */
@RestController
@RequestMapping("redirect")
public class ProcessingRedirectTransferREST implements InitializingBean {

  private static final Logger log = LoggerFactory.getLogger(ProcessingRedirectTransferREST.class);

  /** 异常 */
  protected RedirectTransferWrapper exceptionWrapper;

  /** 正常 */
  protected RedirectTransferWrapper normalWrapper;

  /**
   * 异常跳转. <br/>
   * <li>1. RequestMethod: GET/POST <li>2. 传回去的值的格式为: json
   */
  @RequestMapping(value = "exceptionTransfer",
      method = { RequestMethod.GET, RequestMethod.POST },
      produces = "application/json;charset=UTF-8")
  public Object exceptionRedirect(@RequestParam(value = "cause", required = false) String cause,
      @RequestParam(value = "code", required = false) Integer code,
      HttpServletRequest request) {

    // cause and code are optional request parameters, so either one can reach the wrapper as null.
    return exceptionWrapper.wrap(request, cause, code);
  }

  /**
   * 正常跳转
   */
  @RequestMapping(value = "normalTransfer",
      method = { RequestMethod.GET, RequestMethod.POST },
      produces = "application/json;charset=UTF-8")
  public Object normalRedirect(HttpServletRequest request) {
    // The wrapper's result is cast to RestResponse, so a normalWrapper that returns another type
    // throws ClassCastException here.
    RestResponse res = (RestResponse) normalWrapper.wrap(request, null);
    Authentication au = SecurityHolder.getAuthentication();
    // For an authenticated user, the data becomes a map holding username and the authority array.
    // Without authentication, the response is returned as the wrapper built it.
    if (null != au) {
      Map<String, Object> m = new HashMap<>();
      m.put("username", au.getName());
      m.put("authority", au.getAuthorities());
      res.setData(m);
    }
    return res;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    Assert.notNull(exceptionWrapper, "exceptionWrapper 必须设置");
    Assert.notNull(normalWrapper, "normalWrapper 必须设置");
  }

  public void setExceptionWrapper(RedirectTransferWrapper exceptionWrapper) {
    this.exceptionWrapper = exceptionWrapper;
  }

  public void setNormalWrapper(RedirectTransferWrapper normalWrapper) {
    this.normalWrapper = normalWrapper;
  }

}
