/*
 * Spring service whose default filter is a new QueryFilter on each call, with no conditions and no
 * page.
 */
package com.lc.ibps.base.framework.query;

import com.lc.ibps.api.base.query.IQueryFilterCreateService;
import com.lc.ibps.api.base.query.QueryFilter;

import org.springframework.stereotype.Service;

/**
 * 默认的查询过滤器创建服务
 */
@Service
public class DefaultQueryFilterCreateService implements IQueryFilterCreateService {

	@Override
	public QueryFilter createDefaultFilter() {
		return new QueryFilter();
	}
}
