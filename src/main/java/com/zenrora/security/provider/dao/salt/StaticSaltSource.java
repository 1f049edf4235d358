/*
 * Supplies one configured salt for every user. afterPropertiesSet rejects a null or blank salt.
 */
package com.zenrora.security.provider.dao.salt;

import com.zenrora.security.provider.dao.SaltSource;
import com.zenrora.security.userdetails.User;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * 静态的salt值, 全局作用
 * 
 *
 */
public class StaticSaltSource implements SaltSource, InitializingBean {

	private String staticSalt;

	public String getSalt(User user) {
		// The user argument is ignored, so all users share the same salt.
		return staticSalt;
	}

	public void afterPropertiesSet() throws Exception {
		Assert.hasText(staticSalt,"全局静态盐值必须设置");
	}

	public String getStaticSalt() {
		return staticSalt;
	}

	public void setStaticSalt(String staticSalt) {
		this.staticSalt = staticSalt;
	}
}
