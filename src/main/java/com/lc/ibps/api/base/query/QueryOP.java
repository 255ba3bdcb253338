package com.lc.ibps.api.base.query;

/**
 * 查询条件的操作符
 */
public enum QueryOP {
	/**
	 * 等于
	 */
	EQUAL
}
