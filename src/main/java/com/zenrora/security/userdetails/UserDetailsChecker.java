/*
 * A passing check returns normally; a failing one is reported only by throwing.
 */
package com.zenrora.security.userdetails;

/**
 * 检查 {@link User} 的账号状态, 不通过时抛出认证异常
 */
public interface UserDetailsChecker {

    void check(User user);
}
