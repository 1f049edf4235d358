/*
 * Exercises DaoAuthenticationProvider against an in-memory map of users, reached through a lambda
 * user-detail service that counts its calls in loads. Every test shares one provider wired with a
 * 256-bit SHA encoder and a static salt, so a login only succeeds when the password plus that salt
 * hashes to HASH. The tests cover a successful login, the exception each failure case maps to, and
 * how an optional user cache is consulted and refreshed.
 */
package com.zenrora.security.provider.dao;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrora.security.*;
import com.zenrora.security.provider.UsernamePasswordAuthenticationToken;
import com.zenrora.security.provider.dao.salt.StaticSaltSource;
import com.zenrora.security.provider.encoding.SHAPasswordEncoder;
import com.zenrora.security.userdetails.*;
import java.util.*;
import org.junit.jupiter.api.Test;

class DaoAuthenticationProviderTest {
    // sha256("user123{bar}")
    static final String HASH = "20ec4e536f187b5acec448e3c381e610941b728c98f93828c09555ab6a93f6f3";
    /**
     * Keyed by username. A key mapped to null is treated differently from a missing key, and one
     * failure case relies on that.
     */
    final Map<String, User> db = new HashMap<>();
    final DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
    /**
     * Raised on every real lookup through the user-detail service and never on cache hits, so the
     * cache test can count loads.
     */
    int loads;

    DaoAuthenticationProviderTest() {
        // Throws for unknown names, but returns null for a name that is present with a null value.
        provider.setUserDetailService(name -> {
            loads++;
            if (!db.containsKey(name)) throw new UsernameNotFoundException(name);
            return db.get(name);
        });
        provider.setPasswordEncoder(new SHAPasswordEncoder(256));
        StaticSaltSource salt = new StaticSaltSource();
        salt.setStaticSalt("bar");
        provider.setSaltSource(salt);
        // Seeds the only account every test starts with: enabled, unexpired, unlocked and holding
        // the shared hash.
        add("user", true, false, false, false);
    }

    /**
     * Replaces any entry with the same name, so re-adding an account changes what the next load
     * returns. Every account gets the same hash and role.
     */
    void add(String name, boolean enabled, boolean expired, boolean credExpired, boolean locked) {
        db.put(name, new User(name, HASH, enabled, expired, credExpired, locked, new String[]{"ROLE_USER"}));
    }

    Authentication login(String name, String pw) {
        return provider.authenticate(new UsernamePasswordAuthenticationToken(name, pw));
    }

    @Test
    void successGivesAuthenticatedTokenWithAuthorities() {
        UsernamePasswordAuthenticationToken req = new UsernamePasswordAuthenticationToken("user", "user123");
        // The details set on the request must come back unchanged on the authenticated token.
        req.setDetails("details");
        Authentication a = provider.authenticate(req);
        assertTrue(a.isAuthenticated());
        assertEquals("user", a.getName());
        assertArrayEquals(new String[]{"ROLE_USER"}, a.getAuthorities());
        assertEquals("details", a.getDetails());
    }

    @Test
    void eachFailureGivesItsException() {
        add("locked", true, false, false, true);
        add("disabled", false, false, false, false);
        add("expired", true, true, false, false);
        add("credexp", true, false, true, false);
        // A present key with a null value makes the service return null instead of throwing.
        db.put("none", null);
        assertThrows(BadCredentialsException.class, () -> login("user", "wrong"));
        assertThrows(BadCredentialsException.class, () -> login("user", ""));
        assertThrows(LockedException.class, () -> login("locked", "user123"));
        assertThrows(DisabledException.class, () -> login("disabled", "user123"));
        assertThrows(AccountExpiredException.class, () -> login("expired", "user123"));
        assertThrows(CredentialsExpiredException.class, () -> login("credexp", "user123"));
        assertThrows(AuthenticationServiceException.class, () -> login("none", "user123"));
        // A missing user is reported as bad credentials until hiding is turned off, which lets
        // UsernameNotFoundException through.
        assertThrows(BadCredentialsException.class, () -> login("nobody", "user123"));
        provider.setHideUserNotFoundException(false);
        assertThrows(UsernameNotFoundException.class, () -> login("nobody", "user123"));
    }

    @Test
    void cachedUserFailingPasswordCheckIsLoadedAgain() {
        Map<String, User> cache = new HashMap<>();
        provider.setUserCache(new UserCache() {
            public User getUser(String name) { return cache.get(name); }
            public void putUser(User u) { cache.put(u.getUsername(), u); }
            public void removeUser(String name) { cache.remove(name); }
        });
        // The first login loads and caches the user, and the second is served from the cache, so
        // loads stays at 1.
        login("user", "user123");
        login("user", "user123");
        assertEquals(1, loads);
        // A cached entry whose hash no longer matches makes the provider reload from the store.
        // That reload succeeds, returns the store's roles and overwrites the cache entry with
        // HASH, which brings loads to 2.
        cache.put("user", new User("user", "stale", true, false, false, false, new String[0]));
        assertArrayEquals(new String[]{"ROLE_USER"}, login("user", "user123").getAuthorities());
        assertEquals(HASH, cache.get("user").getPassword());
        // The cached user now has the right hash, but a wrong password still fails against it and
        // triggers a reload that also fails, bringing loads from 2 to 3.
        assertThrows(BadCredentialsException.class, () -> login("user", "wrong"));
        assertEquals(3, loads);
        cache.put("user", new User("user", "stale", true, false, false, false, new String[0]));
        add("user", true, false, false, true); // locked in the store since it was cached
        // The stale cached copy fails the password check, and the reload picks up the locked store
        // entry, so the status check on that fresh user throws.
        assertThrows(LockedException.class, () -> login("user", "user123"));
    }
}
