/*
 * ArrayList holding one page of results plus the PageResult describing that page; the no-argument
 * and PageResult-only constructors leave the list empty, and pageResult may be null.
 */
package com.lc.ibps.base.framework.page;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 带分页结果的列表
 */
public class PageList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	private PageResult pageResult;

	public PageList() {
	}

	public PageList(PageResult pageResult) {
		this.pageResult = pageResult;
	}

	public PageList(Collection<? extends E> c, PageResult pageResult) {
		super(c);
		this.pageResult = pageResult;
	}

	public PageResult getPageResult() {
		return pageResult;
	}

	public void setPageResult(PageResult pageResult) {
		this.pageResult = pageResult;
	}
}
