/*
 * Contract for validation metadata whose single member is a name.
 */
package com.lc.ibps.base.framework.validation;

/**
 * 数据校验信息
 */
public interface Validation {

	String getName();
}
