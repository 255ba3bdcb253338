/*
 * Spring component that stores the application context in a static field when Spring calls
 * setApplicationContext, so static helpers can reach beans and properties from anywhere. Before
 * that call, or outside Spring, getBean returns null and getProperty returns the caller's default.
 */
package com.lc.ibps.base.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有Spring上下文，获取Bean与配置
 */
@Component
public class AppUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		AppUtil.context = applicationContext;
	}

	public static <T> T getBean(Class<T> beanClass) {
		return null == context ? null : context.getBean(beanClass);
	}

	public static <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
		return null == context ? defaultValue : context.getEnvironment().getProperty(key, targetType, defaultValue);
	}

	public static String getApplicationName() {
		// Null when the property is unset or no context is held yet.
		return getProperty("spring.application.name", String.class, null);
	}
}
