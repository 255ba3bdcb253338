/*
 * Serializable page request holding a one-based page number and a page size, both set only by the
 * constructor.
 */
package com.lc.ibps.api.base.page;

import java.io.Serializable;

/**
 * 分页对象
 */
public class Page implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 页码，从1开始
	 */
	private Integer pageNo;
	/**
	 * 每页条数
	 */
	private Integer pageSize;

	/**
	 * Either value may be null; IbpsElasticsearchRepository unboxes both to compute an offset, so
	 * a null fails there.
	 */
	public Page(Integer pageNo, Integer pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public Integer getPageNo() {
		return pageNo;
	}

	public Integer getPageSize() {
		return pageSize;
	}
}
