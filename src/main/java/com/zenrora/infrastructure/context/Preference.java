/*
 * Process-wide settings store. current returns one lazily created instance, and its
 * PropertiesConfiguration gathers properties from each file passed to loadFile, read as UTF-8. The
 * typed getters return the stored value, or the caller's default when the key is absent.
 * setProperty changes values directly in that same configuration. The paths of loaded files are
 * remembered in configFiles.
 */
package com.zenrora.infrastructure.context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;
import org.springframework.util.Assert;

/**
 * <pre>
 * 如果配置文件是UTF-8编码的，那么默认的读取方式不能正常解析中文。
 * 因此请使用 loadFile 方式单独加载配置文件
 * </pre>
 * 
 *
 */
public final class Preference implements ApplicationContextAware{
	private static final Logger log = LoggerFactory.getLogger(Preference.class);
	private PropertiesConfiguration config;
	/**
	 * Holds each distinct path passed to loadFile; a path loaded twice is stored once.
	 */
	private Set<String> configFiles = new HashSet<String>();
	private static Preference p;
	private static ApplicationContext context;
	
	/**
	 * The instance is created on the first call, and every later caller gets that same instance.
	 */
	public static Preference current(){
		if (null == p)
			p = new Preference();
		return p;
	}
	
	private Preference(){
		config = new PropertiesConfiguration();
	}

	public void loadFile(Resource value) throws IOException {
		// A missing resource is only logged as a warning. A resource that cannot be resolved to a
		// filesystem file, such as one inside a jar, makes getFile throw.
		if(value.exists()){
			loadFile(value.getFile().getPath());
			log.info("已载入配置文件: " + value.getURI());
		}else
			log.warn("在位置 {} 未找到指定的配置文件.", value.toString());
	}
	
	public void loadFile(String fullPath){
		Assert.hasText(fullPath);
		File f = new File(fullPath);
		// Unlike the Resource overload, a missing path here throws InitConfigException.
		if (!f.exists())
			throw new InitConfigException("配置文件:"+ f.toURI()+"不存在");
		try (FileInputStream in = new FileInputStream(f)) {
			// Loading adds to the properties already held rather than replacing them.
			config.load(in, "UTF-8");
		} catch (ConfigurationException | IOException e) {
			// Read or parse failures are printed, not thrown, and the path is still recorded
			// below.
			e.printStackTrace();
		}
		if (configFiles.contains(fullPath))
			return;
		configFiles.add(fullPath);
	}
	
	public int getInt(String key, int defaultValue){
		return config.getInt(key, defaultValue);
	}
	
	public byte getByte(String key, byte defaultValue){
		return config.getByte(key, defaultValue);
	}
	
	public String getString(String key, String defaultValue){
		return config.getString(key, defaultValue);
	}
	
	/**
	 * Returns null, with a warning, when the lookup throws NoSuchElementException.
	 */
	public String [] getStringArray(String key){
		try {
			return config.getStringArray(key);
		} catch (NoSuchElementException ex) {
			log.warn("全局配置中不存在键：" + key);
			return null;
		}
	}
	
	public double getDouble(String key, double defaultValue){
		return config.getDouble(key, defaultValue);
	}
	
	public float getFloat(String key, float defaultValue){
		return config.getFloat(key, defaultValue);
	}
	
	public void setProperty(String key, Object value){
		config.setProperty(key, value);
	}
	
	private void reload(){
		if (config.isEmpty())
			return;
		clear();
		for (String configFile : configFiles){
			try {
				config.load(configFile);
			} catch (ConfigurationException e) {
				log.error("load content file error", e);
			}
		}
	}
	
	private void clear(){
		if (!config.isEmpty()){
			config.clear();
		}
	}
	
	@SuppressWarnings("unused")
	private void checkConfig(){
		if (null == config)
			throw new InitConfigException("配置文件没有初始化");
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}
}
