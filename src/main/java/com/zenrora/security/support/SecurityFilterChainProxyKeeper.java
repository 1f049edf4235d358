/*
 * Decides for each request whether the security filter chain applies. allow lets everything
 * through when alwaysEnableSecurity is set. Otherwise it needs both the ENABLE_SECURITY_FEATURE
 * servlet-context attribute and the enableSecurity flag, then matches the servlet path against
 * includeUrls and excludeUrls. afterPropertiesSet fixes enableSecurity before use, turning it off
 * when no includeUrls are configured.
 */
package com.zenrora.security.support;

import com.zenrora.infrastructure.interceptor.FilterChainProxyKeeper;
import com.zenrora.infrastructure.web.WebAppContextListener;

import java.util.Arrays;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.AntPathMatcher;

public class SecurityFilterChainProxyKeeper implements FilterChainProxyKeeper, InitializingBean {

  private final static Logger log = LoggerFactory.getLogger(SecurityFilterChainProxyKeeper.class);

  private boolean alwaysEnableSecurity = false;

  private String[] includeUrls;

  private String[] excludeUrls;

  private boolean enableSecurity = true;

  // 用于 Ant 风格的路径匹配
  private final AntPathMatcher matcher = new AntPathMatcher();

  @Override
  public boolean allow(ServletRequest request, ServletResponse response) {
    if (alwaysEnableSecurity) {
      return true;
    }

    // A missing attribute reads as null, which is not Boolean.TRUE, so the chain is skipped. This
    // local variable shadows the field, which is why the flag check below uses
    // this.enableSecurity.
    Boolean enableSecurity = (Boolean) request.getServletContext().getAttribute(
      WebAppContextListener.ENABLE_SECURITY_FEATURE);
    if (Boolean.TRUE.equals(enableSecurity) && this.enableSecurity) {
      // With no excludeUrls, every request is secured and includeUrls are not consulted.
      if (ArrayUtils.isEmpty(excludeUrls)) {
        log.debug("security filters excludeUrls is empty, security will apply to all request");
        return true;
      }
      // The servlet path is used, so the context path takes no part in matching.
      String currentRequestUrl = ((HttpServletRequest) request).getServletPath();
      for (String pat : includeUrls) {
        if (currentRequestUrl.endsWith(pat) || matcher.match(pat, currentRequestUrl)) {
          log.debug("{} match the pattern {} ", currentRequestUrl, pat);
          for (String ex : excludeUrls) {
            if (matcher.match(ex, currentRequestUrl)) {
              log.debug("ignored request to security filters for request {}", currentRequestUrl);
              return false;
            }
          }
          return true;
        }
      }
    } else {
      log.debug("security is not enable, do not apply security filters");
      return false;
    }
    return false;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    // alwaysEnableSecurity forces the flag on and skips the includeUrls check.
    if (alwaysEnableSecurity) {
      this.enableSecurity = true;
      log.warn("alwaysEnableSecurity 属性为 true 的情况下, includeUrlsKey 将被忽略");
      return;
    }
    preferenceSetup();
  }

  /**
   * 偏好设置, 未设置 includeUrls 时不启用安全过滤器链
   */
  private void preferenceSetup() {
    if (ArrayUtils.isEmpty(includeUrls)) {
      log.warn("includeUrls 属性没有设置, 不启用安全过滤器链");
      this.enableSecurity = false;
      return;
    }
    log.debug("security filters excludeUrls changing to {}",
        Arrays.toString(excludeUrls));
  }

  public boolean isAlwaysEnableSecurity() {
    return alwaysEnableSecurity;
  }

  public void setAlwaysEnableSecurity(boolean alwaysEnableSecurity) {
    this.alwaysEnableSecurity = alwaysEnableSecurity;
  }

  public void setIncludeUrls(String[] includeUrls) {
    this.includeUrls = includeUrls;
  }

  public void setExcludeUrls(String[] excludeUrls) {
    this.excludeUrls = excludeUrls;
  }

}
