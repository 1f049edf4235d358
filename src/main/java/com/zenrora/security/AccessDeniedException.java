/*
 * Thrown when an authenticated caller lacks permission; it is unchecked through SecurityException.
 */
package com.zenrora.security;

/**
 * 拒绝访问
 */
public class AccessDeniedException extends SecurityException {

    public AccessDeniedException(String msg) {
        super(msg);
    }
}
