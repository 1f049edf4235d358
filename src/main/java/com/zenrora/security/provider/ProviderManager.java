/*
 * Tries each provider that supports the token's class, in list order. The first non-null result is
 * returned at once, and failures are held back until every provider has had a turn.
 */
package com.zenrora.security.provider;

import com.zenrora.security.Authentication;
import com.zenrora.security.AuthenticationException;
import com.zenrora.security.AuthenticationManager;
import com.zenrora.security.AuthenticationServiceException;

import java.util.List;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * 依次交给支持该认证对象的 {@link AuthenticationProvider} 认证, 第一个给出结果的获胜
 */
public class ProviderManager implements AuthenticationManager, InitializingBean {

    private List<AuthenticationProvider> providers;

    @Override
    public void afterPropertiesSet() throws Exception {
        // Fails at startup when the list is null or empty.
        Assert.notEmpty(providers, "providers 至少需要一个");
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        AuthenticationException lastException = null;
        for (AuthenticationProvider provider : providers) {
            if (!provider.supports(authentication.getClass())) {
                continue;
            }
            try {
                Authentication result = provider.authenticate(authentication);
                // A null result means this provider declines, and the loop moves on.
                if (null != result) {
                    return result;
                }
            } catch (AuthenticationException e) {
                // A failure does not stop the loop, so a later provider can still succeed. Only
                // the most recent failure is kept; earlier ones are dropped.
                lastException = e;
            }
        }
        if (null != lastException) {
            // If provider A throws BadCredentialsException and provider B returns null, A's
            // exception is rethrown here.
            throw lastException;
        }
        // Reached when no provider supports the class, or when every supporting provider returned
        // null.
        throw new AuthenticationServiceException("没有支持 " + authentication.getClass().getName() + " 的 AuthenticationProvider");
    }

    public void setProviders(List<AuthenticationProvider> providers) {
        this.providers = providers;
    }
}
