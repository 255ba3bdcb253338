/*
 * Repository contract over persistent objects P keyed by PK, with D the matching domain type; it
 * exposes a J2Cache channel and reads by id, id list, Page, QueryFilter or named statements,
 * optionally separating the original and cache statement keys.
 */
package com.lc.ibps.base.framework.repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.domain.Domain;
import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import net.oschina.j2cache.CacheChannel;

/**
 * 存储模块的接口
 */
public interface IRepository<PK extends Serializable, P extends PO<PK>, D extends Domain<PK, P>> {

	CacheChannel getCache();

	/**
	 * Each option comes as an is, set and remove trio; set takes no argument, so an option is
	 * switched on by set and switched off only by remove, never by passing false.
	 */
	Boolean isNonNeedKeyword();

	void setNonNeedKeyword();

	void removeNonNeedKeyword();

	Boolean isSkipInternal();

	void setSkipInternal();

	void removeSkipInternal();

	Boolean isSkipCache();

	void setSkipCache();

	void removeSkipCache();

	Boolean isForUpdate();

	void setForUpdate();

	void removeForUpdate();

	Boolean isBuildInternal();

	void setBuildInternal();

	void removeBuildInternal();

	Map<String, String> createFieldAttributeSetting();

	Integer countAll();

	List<P> findAll();

	List<P> findPaged(Page page);

	List<P> findByIds(List<PK> ids);

	void buildInternal(List<P> list);

	String getIdAttribute();

	String getIdField();

	P get(PK id);

	List<P> queryAll();

	List<P> query(QueryFilter queryFilter);

	List<P> queryByKey(String originSqlKey, String cacheSqlKey, QueryFilter queryFilter);

	List<P> queryByKey(String originSqlKey, String cacheSqlKey, QueryFilter queryFilter, boolean isSkipInternal);

	List<P> findByKey(String originSqlKey, String cacheSqlKey, Object param);

	List<P> find();
}
