/*
 * Contract for map validation metadata whose single member is a name.
 */
package com.lc.ibps.base.framework.validation.map;

/**
 * Map数据校验信息
 */
public interface MapValidation {

	String getName();
}
