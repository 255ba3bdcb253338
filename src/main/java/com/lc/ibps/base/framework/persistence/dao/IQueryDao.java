/*
 * Read-only data-access contract for entities P keyed by PK; lookups go by id, Page, QueryFilter
 * or a sqlKey that selects a named statement, and two variants fill only primary keys.
 */
package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;

import java.util.List;

/**
 * 数据查询的Dao
 */
public interface IQueryDao<PK, P> {

	P get(PK id);

	Integer countAll();

	List<P> findAll();

	List<P> queryAll();

	List<P> findPaged(Page page);

	/**
	 * 分页查询，只含主键
	 */
	List<P> findIdsPaged(String sqlKey, Page page);

	List<P> queryByQueryFilter(QueryFilter queryFilter);

	List<P> queryByQueryFilter(String sqlKey, QueryFilter queryFilter);

	/**
	 * 按查询条件查询，只含主键
	 */
	List<P> queryIdsByQueryFilter(QueryFilter queryFilter);

	List<P> findByKey(String sqlKey, Object param);
}
