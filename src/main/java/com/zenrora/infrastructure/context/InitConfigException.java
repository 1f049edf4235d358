/*
 * Unchecked, package-private exception that Preference throws when a configuration file is missing
 * or its configuration is not initialized.
 */
package com.zenrora.infrastructure.context;

import org.springframework.core.NestedRuntimeException;

/**
 * 系统初始化全局配置参数出错时, 该异常抛出
 * 
 *
 */
class InitConfigException extends NestedRuntimeException {
	private static final long serialVersionUID = -1868107641693196898L;
	
	InitConfigException(String msg){
		super(msg);
	}
}
