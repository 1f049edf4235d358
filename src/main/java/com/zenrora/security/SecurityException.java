/*
 * Unchecked root of the security exceptions, with or without a cause; within this package it
 * shadows java.lang.SecurityException.
 */
package com.zenrora.security;

/**
 * 安全模块异常的基类
 */
public class SecurityException extends RuntimeException {

    public SecurityException(String msg) {
        super(msg);
    }

    public SecurityException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
