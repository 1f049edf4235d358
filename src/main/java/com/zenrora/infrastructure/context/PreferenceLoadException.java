/*
 * Unchecked exception carrying a message about a configuration load failure.
 */
package com.zenrora.infrastructure.context;

/**
 * 配置文件载入时, 如果遇到异常, 将抛出此错误
 * 
 *
 */
public class PreferenceLoadException extends RuntimeException {
	public PreferenceLoadException(String message){
		super(message);
	}
}
