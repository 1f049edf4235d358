/*
 * Implements UserCache on an Apache Geode Region keyed by username, so get, put and remove map
 * directly onto the region. The region is injected through setRegion, and afterPropertiesSet fails
 * if it was never set.
 */
package com.zenrora.security.provider.dao.cache;

import com.zenrora.security.provider.dao.UserCache;
import com.zenrora.security.userdetails.User;

import org.apache.geode.cache.Region;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * 基于 GemFire 的 {@link UserCache} 实现
 * 
 *
 */
public class GemFireBaseUserCache implements UserCache, InitializingBean {

	/** 以用户名为 key 缓存用户的 GemFire(Apache Geode) Region */
	private Region<String, User> region;

	@Override
	public User getUser(String username) {
		return region.get(username);
	}

	@Override
	public void putUser(User user) {
		// The key is taken from the user itself, so getUser must be called with that same username
		// string to find the entry.
		region.put(user.getUsername(), user);
	}

	@Override
	public void removeUser(String username) {
		region.remove(username);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(region, "region 必须设置");
	}

	public void setRegion(Region<String, User> region) {
		this.region = region;
	}

}
