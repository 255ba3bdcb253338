/*
 * Its type bound lets callers read the name of the Validation behind the error.
 */
package com.lc.ibps.base.framework.validation;

/**
 * 带校验信息的校验错误
 */
public interface IValidationObjectError<T extends Validation> {

	T getValidation();
}
