/*
 * Validator contract around a HandlerValidation T: it turns a list of unique values into
 * HandlerValidationErrors, holds a string-to-long unique-value map and a context set of strings,
 * and accepts a replaceable function for building messages.
 */
package com.lc.ibps.base.framework.validation.handler;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * 处理器校验器
 *
 * @param <T> 处理器校验信息
 */
public interface IHandlerValidator<T extends HandlerValidation> {

	/**
	 * 执行校验
	 */
	HandlerValidationErrors validate(List<String> uniqueValues);

	/**
	 * 处理完验证后的操作
	 */
	void processAfterInvoke();

	T getValidation();

	/**
	 * Returns an IHandlerValidator of the same type, so configuration calls can be chained.
	 */
	IHandlerValidator<T> setValidation(T validation);

	boolean isSkipValidation();

	/**
	 * Takes no argument; skipping is switched off only through removeSkipValidation.
	 */
	IHandlerValidator<T> setSkipValidation();

	void removeSkipValidation();

	String getUniqueName();

	void setUniqueName(String uniqueName);

	Map<String, Long> getUniqueValueMap();

	void createUniqueValueMap();

	Set<String> getContextUniqueValueSet();

	void setContextUniqueValueSet(Set<String> set);

	/**
	 * 唯一值列表的key的前缀
	 */
	String getUniqueValueMapKey();

	/**
	 * 唯一值列表的key
	 */
	String genValueMapKey();

	Function<String, String> getExecutionForMessage();

	void setExecutionForMessage(Function<String, String> executionForMessage);
}
