/*
 * A missing expected or entered code always fails; otherwise case is ignored, so "aB3" matches
 * "AB3".
 */
package com.zenrora.security.ui.webapp;

/**
 * 忽略大小写比较验证码
 */
public class SimpleCheckCodeResolver implements CheckCodeResolver {

    @Override
    public boolean check(String expected, String inputed) {
        return null != expected && null != inputed && expected.equalsIgnoreCase(inputed);
    }
}
