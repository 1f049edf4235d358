/*
 * Holds one Spring ApplicationContext in a static field so that code outside Spring can fetch
 * beans by name. The first context set wins, whether init builds it from a classpath XML file or
 * Spring injects it. destory clears the field so that another context can be set.
 */
package com.zenrora.infrastructure.context;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.FactoryBeanNotInitializedException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.util.Assert;

/**
 * 以静态方式持有 Spring 上下文并获取 Bean
 * 
 *
 */
public class ContextService implements ApplicationContextAware{
	private static ApplicationContext ctx;
	
	public static void init(String contextFile){
		// Once any context is held this is a no-op, and the file argument is ignored.
		if (null != ctx)
			return;
		Assert.notNull(contextFile);
		ctx = new ClassPathXmlApplicationContext(contextFile);
	}
	
	public static ApplicationContext getContext(){
		return ctx;
	}
	
	public static <T> T getBean(Class<T> type, String name){
		try{
			Assert.notNull(ctx);
			// The bean is looked up by name and cast unchecked, so a wrong type fails with
			// ClassCastException where the caller uses it.
			return (T) ctx.getBean(name);
		}catch(FactoryBeanNotInitializedException e){
			throw e;
		}
	}
	
	public static <T> T getBean(String name, Class<T> type) {
		try{
			Assert.notNull(ctx);
			return (T) ctx.getBean(name);
		}catch(FactoryBeanNotInitializedException e){
			throw e;
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		if (null == ctx)
			ctx = applicationContext;
	}
	
	public void destory(){
		ctx = null;
	}
}
