/*
 * Describes a handler validation by a unique name and builds Spring ObjectError instances from a
 * unique value, optionally with a name and action as well.
 */
package com.lc.ibps.base.framework.validation.handler;

import org.springframework.validation.ObjectError;

/**
 * 处理器校验信息
 */
public interface HandlerValidation {

	/**
	 * 线程间验证是否唯一的key
	 */
	String getUniqueName();

	ObjectError createUniqueHandlerConcurrentError(String uniqueValue);

	ObjectError createUniqueHandlerConcurrentError(String name, String action, String uniqueValue);
}
