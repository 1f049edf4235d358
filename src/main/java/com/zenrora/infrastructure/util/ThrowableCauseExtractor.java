/*
 * Single-method contract that maps one throwable to another, named as its cause.
 */
package com.zenrora.infrastructure.util;

public interface ThrowableCauseExtractor
{
  Throwable extractCause(Throwable throwable);
}
