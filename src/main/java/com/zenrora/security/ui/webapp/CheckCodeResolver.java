/*
 * Compares the expected check code kept in the session with the code the user entered.
 */
package com.zenrora.security.ui.webapp;

public interface CheckCodeResolver {
    boolean check(String expected, String inputed);
}
