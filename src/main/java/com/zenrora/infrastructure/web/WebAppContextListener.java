/*
 * Reads the webAppPreparing context init parameter at startup and applies it. Two flag names
 * become Boolean.TRUE ServletContext attributes, and key=value lines configure startup, of which
 * only the preference key is acted on. Each preference value is split into locations, ${name}
 * placeholders are filled from system properties or environment variables, and every matching
 * resource is loaded into Preference.current(). Shutdown only clears the static
 * DirectoryWatch.watching flag.
 */
package com.zenrora.infrastructure.web;

import com.zenrora.infrastructure.context.Preference;
import com.zenrora.infrastructure.filewatch.DirectoryWatch;
import com.zenrora.infrastructure.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * 应用程序启动时初始化配置
 */
public class WebAppContextListener implements ServletContextListener {
    private static final Logger log = LoggerFactory.getLogger(WebAppContextListener.class);
    /**
     * Each flag name is both the token searched for in the definition text and the ServletContext
     * attribute key that it sets.
     */
    public static final String ENABLE_SECURITY_FEATURE = "ENABLE_SECURITY_FEATURE";
    public static final String ENABLE_PARAMETER_CONSOLE_PRINT = "ENABLE_PARAMETER_CONSOLE_PRINT";
    /**
     * Separator characters between locations in a preference value: comma, semicolon, space, tab
     * and newline.
     */
    private static final String CONFIG_LOCATION_DELIMITERS = ",; \t\n";

    @Override
    public void contextInitialized(ServletContextEvent e) {
        ServletContext ctx = e.getServletContext();
        String definition = ctx.getInitParameter("webAppPreparing");
        if (StringUtils.isNotBlank(definition)) {
            log.debug("从<param-name>webAppPreparing</param-name>载入初始化配置: {}", definition);
            initFromDefinition(definition, ctx);
        }

    }

    private void initFromDefinition(String definition, ServletContext ctx) {
        // Flags are found by searching the whole text, so a flag name counts wherever it appears,
        // even on a line that the loop below skips as a // comment.
        if (definition.contains(ENABLE_SECURITY_FEATURE)) {
            log.debug("应用程序已开启安全特性");
            ctx.setAttribute(ENABLE_SECURITY_FEATURE, Boolean.TRUE);
        }
        if (definition.contains(ENABLE_PARAMETER_CONSOLE_PRINT)) {
            log.debug("已开启打印前端调用接口参数");
            ctx.setAttribute(ENABLE_PARAMETER_CONSOLE_PRINT, Boolean.TRUE);
        }

        BufferedReader br = new BufferedReader(new StringReader(definition));
        while (true) {
            String line;
            try {
                line = br.readLine();
            } catch(IOException e) {
                throw new IllegalArgumentException(e.getMessage());
            }

            if (null == line) {
                return;
            }
            line = line.trim();
            if (line.startsWith("//")) {
                continue;
            }
            // A flag must stand alone, and writing it as a key=value line aborts startup instead
            // of being treated as an unknown key.
            if ((line.contains(ENABLE_SECURITY_FEATURE) || line.contains(ENABLE_PARAMETER_CONSOLE_PRINT))
                    && line.indexOf('=') >= 0) {
                throw new IllegalArgumentException("配置定义书写不规范: " + line);
            }
            // Lines with no '=' that carry no flag are ignored without any log entry.
            if (line.contains("=")) {
                if (line.contains("==")) {
                    throw new IllegalArgumentException("不应该在这里出现 '==' : " + line);
                }

                // Splitting at the last '=' puts any earlier '=' into the key: preference =
                // classpath:a.properties gives key preference, while a=b=c gives key a=b, which
                // then hits the unknown-key warning.
                final String key = StringUtils.substringBeforeLast(line, "=").trim();
                final String value = StringUtils.substringAfterLast(line, "=").trim();

                // Lines with a blank side, such as preference=, abort startup with an
                // IllegalArgumentException.
                if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
                    throw new IllegalArgumentException("在配置行 :" + line + " 解析key/value 出错");
                }
                switch (key) {
                    case "preference":
                        log.debug("尝试从下列位置载入配置文件: {}", value);
                        String[] configs = StringUtil.tokenizeToArray(value, CONFIG_LOCATION_DELIMITERS, true, true);
                        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
                        for (String config : configs) {
                            // Errors are caught per location, so a bad location is logged and
                            // skipped while the remaining ones still load.
                            try {
                                if (config.contains("${")) {
                                    config = processELExpress(config);
                                }
                                // Spring's pattern resolver expands wildcards and classpath*:
                                // prefixes, so one location can yield several resources.
                                Resource[] resources = resolver.getResources(config);
                                for (Resource r : resources) {
                                    Preference.current().loadFile(r);
                                }
                            } catch(IOException | ConfigurationException e) {
                                log.warn("载入配置文件时发生异常: {}", e.getMessage());
                            }
                        }


                        break;
                    default:
                        log.warn("未知的配置项: {}", key);
                }
            }
        }


    }

    /**
     * ${<sys-pro>}的EL表达式解析
     */
    private String processELExpress(String path) throws ConfigurationException {
        Pattern p = Pattern.compile("\\$\\{(.*?)\\}");
        Matcher m = p.matcher(path);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String dynProperty;
            // A system property wins over an environment variable of the same name, and a blank
            // value counts as unset. If both are unset, the exception ends up as a warning for
            // this location in the caller.
            if (StringUtils.isNotBlank(System.getProperty(m.group(1)))) {
                dynProperty = System.getProperty(m.group(1));
            } else if (StringUtils.isNotBlank(System.getenv(m.group(1)))) {
                dynProperty = System.getenv(m.group(1));
            } else {
                throw new ConfigurationException("expect an invalid system property or system environment: "
                        + m.group(1));
            }

            // Backslashes are doubled because appendReplacement treats them as escapes, so a value
            // like C:\conf would otherwise lose its separator.
            m.appendReplacement(sb, dynProperty.replaceAll("\\\\", "\\\\\\\\"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private Resource getResource(String config) {
        ResourceLoader resourceLoader = new PathMatchingResourcePatternResolver();
        Resource resource = resourceLoader.getResource(config);
        return resource;
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        // Shutdown resets the static DirectoryWatch.watching flag and does nothing else.
        DirectoryWatch.watching = false;
    }

    public static void main(String[] args) {
        new WebAppContextListener();
        System.out.println(System.getenv("GSKD_CONF"));
    }
}
