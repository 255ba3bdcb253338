package com.lc.ibps.api.base.query;

/**
 * 查询过滤器的创建服务
 */
public interface IQueryFilterCreateService {

	/**
	 * 创建默认的查询过滤器
	 *
	 * @return QueryFilter
	 */
	QueryFilter createDefaultFilter();
}
