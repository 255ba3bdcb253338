/*
 * Error type that hands back the MapValidation it was raised for.
 */
package com.lc.ibps.base.framework.validation.map;

/**
 * 带Map校验信息的校验错误
 */
public interface IMapValidationObjectError<T extends MapValidation> {

	T getValidation();
}
