/*
 * Authenticates a UsernamePasswordAuthenticationToken by taking a User from the cache or, on a
 * miss, from the subclass's retrieveUser. It then runs the pre-checks, the subclass's
 * additionalAuthenticationChecks and the post-checks, and builds a new token that carries the
 * user's authorities. A user that came from the cache and fails the credential check is reloaded
 * once and checked again, so a stale cached entry is not taken for a wrong password. Only users
 * that were freshly loaded and passed every check are written to the cache.
 */
package com.zenrora.security.provider.dao;

import com.zenrora.security.AccountExpiredException;
import com.zenrora.security.Authentication;
import com.zenrora.security.AuthenticationException;
import com.zenrora.security.BadCredentialsException;
import com.zenrora.security.CredentialsExpiredException;
import com.zenrora.security.DisabledException;
import com.zenrora.security.LockedException;
import com.zenrora.security.provider.AuthenticationProvider;
import com.zenrora.security.provider.UsernamePasswordAuthenticationToken;
import com.zenrora.security.provider.dao.cache.NullUserCache;
import com.zenrora.security.userdetails.User;
import com.zenrora.security.userdetails.UserDetailsChecker;
import com.zenrora.security.userdetails.UsernameNotFoundException;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Make any system <strong>compatible</strong> with the Spring Security. After your
 * customized system validate the username and password, it should instantiate
 * {@link UsernamePasswordAuthenticationToken} to wrap the {@link User} with a security
 * context.
 * 
 */
public abstract class AbstractUserDetailsAuthenticationProvider implements
		AuthenticationProvider, InitializingBean{
	/**
	 * Defaults to NullUserCache, which never returns a user, so every call loads the user unless
	 * another cache is set.
	 */
	private UserCache userCache = new NullUserCache();

	/**
	 * When true, an unknown username surfaces as BadCredentialsException, the same type
	 * DaoAuthenticationProvider throws for a wrong password, so callers cannot tell the two cases
	 * apart.
	 */
	private boolean hideUserNotFoundException = true;

	private UserDetailsChecker preAuthenticationChecks = new BuiltinPreAuthenticationChecker();

	private UserDetailsChecker postAuthenticationChecks = new BuiltinPostAuthenticationChecker();

	public Authentication authenticate(Authentication authentication)
			throws AuthenticationException {

		Assert.isInstanceOf(UsernamePasswordAuthenticationToken.class, authentication);
		// A null principal becomes the literal name "NOT_PRESENTED", so the cache lookup and
		// retrieveUser always receive a non-null username.
		String username = null == authentication.getPrincipal() ? "NOT_PRESENTED"
				: authentication.getName();

		// Records where the user came from; below, it decides whether a failed check triggers a
		// reload and whether the user is written to the cache.
		boolean cached = true;
		User user = this.userCache.getUser(username);
		if (null == user) {
			cached = false;
			try {
				user = retrieveUser(username, authentication);
			} catch (UsernameNotFoundException notFound) {
				if (hideUserNotFoundException) {
					throw new BadCredentialsException("错误的密码");
				} else {
					throw notFound;
				}
			}
			Assert.notNull(user);
		}

		// Pre-checks run before the credential check, so a locked, disabled or expired account is
		// rejected whatever password is presented.
		preAuthenticationChecks.check(user);
		try {
			additionalAuthenticationChecks(user, authentication);
		} catch (AuthenticationException ex) {
			// A user loaded just now has no fresher copy, so its failure stands. A cached user may
			// be out of date, so it is loaded again and both checks are repeated, and an exception
			// from that second pass propagates.
			if (!cached) { // cached 是为了减少认证查询数据库的次数
				throw ex;
			}
			cached = false;
			user = retrieveUser(username, authentication);
			preAuthenticationChecks.check(user);
			additionalAuthenticationChecks(user, authentication);
		}
		// Credential expiry is checked only after the password has matched.
		postAuthenticationChecks.check(user);

		// A user served from the cache is not written back; a user loaded after a miss or reloaded
		// after a failed cached check is.
		if (!cached) {
			this.userCache.putUser(user);
		}
		return createSuccessAuthentication(authentication, user);
	}

	/**
	 * Copies the presented principal, the credentials as a string and the request details, and
	 * takes the authorities from the loaded user.
	 */
	protected Authentication createSuccessAuthentication(
			Authentication authentication, User user) {
		UsernamePasswordAuthenticationToken result = new UsernamePasswordAuthenticationToken(
				authentication.getPrincipal(), authentication.getCredentials()
						.toString(), user.getAuthorities());
		result.setDetails(authentication.getDetails());

		return result;
	}

	/**
	 * Accepts the token class and its subclasses, matching the assertion at the top of
	 * authenticate.
	 */
	public boolean supports(@SuppressWarnings("rawtypes") Class authentication) {
		return UsernamePasswordAuthenticationToken.class
				.isAssignableFrom(authentication);
	}

	/**
	 * Must return a non-null User or throw. UsernameNotFoundException is translated according to
	 * hideUserNotFoundException, and other AuthenticationExceptions pass through unchanged.
	 */
	protected abstract User retrieveUser(String username,
			Authentication authentication) throws AuthenticationException;

	// ~ about pre & post checks
	// ~ ===============================================================

	private class BuiltinPreAuthenticationChecker implements UserDetailsChecker {

		/**
		 * Checks run in a fixed order: locked, then disabled, then expired. The first one that
		 * applies decides the exception type.
		 */
		public void check(User target) {
			if (target.isLocked()) {
				throw new LockedException("账号已锁定: " + target);
			}
			if (!target.isEnabled()) {
				throw new DisabledException("账号已停用: " + target);
			}
			if (target.isExpired()) {
				throw new AccountExpiredException("账号已过期: " + target);
			}
		}
	}

	private class BuiltinPostAuthenticationChecker implements
			UserDetailsChecker {

		public void check(User target) {
			if (target.isCredentialsExpired()) {
				throw new CredentialsExpiredException("账号密码已失效: " + target);
			}
		}

	}

	/**
	 * Throws an AuthenticationException when the presented credentials don't match the user; for a
	 * cached user this triggers one reload and retry.
	 */
	protected abstract void additionalAuthenticationChecks(User user,
			Authentication authentication) throws AuthenticationException;

	// ~ Property getter/setter
	// ~ ===============================================================

	public UserCache getUserCache() {
		return userCache;
	}

	public void setUserCache(UserCache userCache) {
		this.userCache = userCache;
	}

	public boolean isHideUserNotFoundException() {
		return hideUserNotFoundException;
	}

	public void setHideUserNotFoundException(boolean hideUserNotFoundException) {
		this.hideUserNotFoundException = hideUserNotFoundException;
	}

}
