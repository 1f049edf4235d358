/*
 * Keeps the current thread's Authentication in a static ThreadLocal. Each thread sees only its own
 * value, and setting null clears it.
 */
package com.zenrora.security;

/**
 * 以 ThreadLocal 保存当前线程的 {@link Authentication}
 */
public abstract class SecurityHolder {

    private static final ThreadLocal<Authentication> holder = new ThreadLocal<Authentication>();

    private SecurityHolder() {

    }

    public static Authentication getAuthentication() {
        return holder.get();
    }

    /**
     * 传入 null 即清除当前线程的认证对象
     */
    public static void setAuthentication(Authentication authentication) {
        if (null == authentication) {
            // remove() drops the thread's entry entirely instead of storing null, so reused
            // threads keep no leftover slot.
            holder.remove();
        } else {
            holder.set(authentication);
        }
    }
}
