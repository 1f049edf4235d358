/*
 * Declares two parameterless hooks named for setup before and after a test class.
 */
package com.zenrora.infrastructure.test;

public interface InstanceTestClass {
    void beforeClassSetup();

    void afterClassSetup();
}
