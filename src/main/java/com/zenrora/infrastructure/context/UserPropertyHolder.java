/*
 * Keeps one Locale per thread, so each thread sees only the value it set itself.
 */
package com.zenrora.infrastructure.context;

import java.util.Locale;

/**
 * <pre>
 * 使用线程变量保存用户所使用的语言, 
 * 支持请求处理链使用, 未设置时为系统默认语言
 * </pre>
 * 
 *
 */
public class UserPropertyHolder {
	private static ThreadLocal<Locale> _locale = new ThreadLocal<Locale>(){
		@Override
		protected Locale initialValue() {
			// A thread that never called setUserLocale gets the JVM default locale.
			return Locale.getDefault();
		}
	};
	
	public static void setUserLocale(Locale loc){
		_locale.set(loc);
	}
	
	public static Locale getUserLocale(){
		return _locale.get();
	}
}
