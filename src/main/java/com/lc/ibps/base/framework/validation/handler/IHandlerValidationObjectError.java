/*
 * Error type that hands back the HandlerValidation it was raised for.
 */
package com.lc.ibps.base.framework.validation.handler;

/**
 * 带处理器校验信息的校验错误
 */
public interface IHandlerValidationObjectError<T extends HandlerValidation> {

	T getValidation();
}
