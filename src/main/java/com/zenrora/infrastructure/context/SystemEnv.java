/*
 * Returns the platform file separator, read from the file.separator system property.
 */
package com.zenrora.infrastructure.context;

public final class SystemEnv {
	public static String separator(){
		return System.getProperty("file.separator");
	}
}
