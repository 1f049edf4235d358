/*
 * Servlet filter that lets a request through only when the token stored in the request attribute
 * TokenInRequest passes. doFilterHttp decides whether the request is valid, then either continues
 * the chain or sends the request to failTarget. serverSideRedirect chooses between a forward and a
 * redirect. afterPropertiesSet requires a token validator and a non-blank failTarget, since both
 * are used on every checked request.
 */
package com.zenrora.security.provider.token;

import com.zenrora.infrastructure.web.Redirect;
import com.zenrora.security.AuthenticationTrust;
import com.zenrora.security.SecurityHolder;
import com.zenrora.security.ui.FilterChainOrder;
import com.zenrora.security.ui.SecurityFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * 效果: 当 forceTokenValidation 属性为 true 时表现的效果就是: token 合法才能继续, 否则直接向 failTarget 跳转
 */
public class TokenValidationProcessFilter extends SecurityFilter implements InitializingBean {

  private final static Logger log = LoggerFactory.getLogger(TokenValidationProcessFilter.class);

  /** 为true时强制检查一次token, 就算是匿名的请求也要检查, 为false时匿名的请求将直接继续 */
  private boolean forceTokenValidation;

  /** token 验证器 */
  private TokenValidator tokenValidator;

  /** 验证失败后的跳转地址, 此处是必填的 */
  private String failTarget;

  /** 重定向就传递, 此属性为重定向 context 是不是相对值. 默认为 true, 这样就不用通过 ${context_path} 拼路径了 */
  private boolean useRelativeContext = true;

  /**
   * 跳转行为: true 内部转发. <br/>
   * 若要跳到其他webapp的页面, 只能重定向
   */
  private boolean serverSideRedirect;

  private AuthenticationTrust trust;

  @Override
  protected void doFilterHttp(HttpServletRequest request,
      HttpServletResponse response,
      FilterChain chain)
      throws IOException, ServletException {

    boolean isValid = false;
    // The token comes from a request attribute rather than a header or parameter; when nothing has
    // stored it, it is null.
    Object token = request.getAttribute("TokenInRequest");

    // Only an unauthenticated request with forceTokenValidation false skips the token. An
    // authenticated request is checked even when forcing is off; for example, a logged-in user
    // with no TokenInRequest attribute fails.
    if (!forceTokenValidation && null == SecurityHolder.getAuthentication()) {
      if (log.isDebugEnabled()) {
        log.debug("匿名身份或无身份, 当 forceTokenValidation 为 false 时, 视为通过检查");
      }
      isValid = true;
    } else if (null != token) {
      isValid = tokenValidator.validate(token, request);
    } else {
      if (log.isDebugEnabled()) {
        log.warn("forceTokenValidation 为 true 但未发现请求中的 token, 未通过检查");
      }
    }
    // 校验不通过跳转到失败页
    if (!isValid) {
      if (log.isDebugEnabled()) {
        log.debug("token 验证未通过, 跳转到: " + failTarget);
      }
      // The attribute is set before dispatch so a forwarded fail page can read it. A redirect
      // starts a new request, so the attribute does not carry over.
      request.setAttribute("securityLastException", "令牌检查未通过, 请求中断");
      if (isServerSideRedirect()) {
        request.getRequestDispatcher(failTarget).forward(request, response);
      } else {
        Redirect.sendRedirect(request, response, failTarget, useRelativeContext);
      }
      // Returning here keeps the rest of the chain from running after the response has been
      // forwarded or redirected.
      return;
    }

    chain.doFilter(request, response);
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    Assert.notNull(tokenValidator, "token 校验器必须设置");
    Assert.hasText(failTarget, "failTarget(token验证失败后跳转) 属性必须设置");
  }

  /**
   * Fixes this filter's position among the security filters.
   */
  public int getOrder() {
    return FilterChainOrder.TOKEN_VALIDATION_FILTER;
  }

  public boolean isForceTokenValidation() {
    return forceTokenValidation;
  }

  public void setForceTokenValidation(boolean forceTokenValidation) {
    this.forceTokenValidation = forceTokenValidation;
  }

  public void setTokenValidator(TokenValidator tokenValidator) {
    this.tokenValidator = tokenValidator;
  }

  public void setFailTarget(String failTarget) {
    this.failTarget = failTarget;
  }

  public boolean isUseRelativeContext() {
    return useRelativeContext;
  }

  public void setUseRelativeContext(boolean useRelativeContext) {
    this.useRelativeContext = useRelativeContext;
  }

  public void setServerSideRedirect(boolean serverSideRedirect) {
    this.serverSideRedirect = serverSideRedirect;
  }

  public boolean isServerSideRedirect() {
    return serverSideRedirect;
  }

  public void setTrust(AuthenticationTrust trust) {
    this.trust = trust;
  }

}
