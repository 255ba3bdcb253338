/*
 * Immutable description of a returned page: its page number, its size limit and the total number
 * of matches, which IbpsElasticsearchRepository reads from the search hit total.
 */
package com.lc.ibps.base.framework.page;

import java.io.Serializable;

/**
 * 分页结果信息
 */
public class PageResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Integer page;
	private final Integer limit;
	private final Integer totalCount;

	public PageResult(Integer page, Integer limit, Integer totalCount) {
		this.page = page;
		this.limit = limit;
		this.totalCount = totalCount;
	}

	public Integer getPage() {
		return page;
	}

	public Integer getLimit() {
		return limit;
	}

	public Integer getTotalCount() {
		return totalCount;
	}
}
