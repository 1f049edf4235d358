/*
 * Spring application event signalling a configuration change, with the changed entity passed as
 * its source.
 */
package com.zenrora.infrastructure.context;

import org.springframework.context.ApplicationEvent;

/**
 * 配置属性发生变化时的事件
 * 
 */
public class ConfigurationChangingEvent extends ApplicationEvent {
	/**
	 * 构造修改事件时，需要提一个修改的实体作为参数内容
	 * 
	 * @param source
	 */
	public ConfigurationChangingEvent(Object source) {
		super(source);
	}
}
