/*
 * A UserCache that stores nothing: getUser always returns null, so every authentication loads the
 * user again.
 */
package com.zenrora.security.provider.dao.cache;

import com.zenrora.security.provider.dao.UserCache;
import com.zenrora.security.userdetails.User;

public class NullUserCache implements UserCache {
	@Override
	public User getUser(String username) {
		return null;
	}

	@Override
	public void putUser(User user) {
	}

	@Override
	public void removeUser(String username) {
	}
}
