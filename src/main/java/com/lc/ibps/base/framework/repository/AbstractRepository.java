/*
 * Supplies the shared read path for repositories. Each lookup first checks whether Elasticsearch
 * is switched on and, if it is, hands the call to IbpsElasticsearchRepository. Otherwise it may
 * read through the J2Cache channel and falls back to the subclass's IQueryDao. Subclasses provide
 * getPoClass and getQueryDao and may override getInternal or buildInternalList to load nested
 * data. Per-thread flags in TransmittableThreadLocal fields change later calls on the same thread
 * until they are removed, so each set needs a matching remove. Cached list queries fetch id-only
 * rows and resolve each one through get.
 */
package com.lc.ibps.base.framework.repository;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.IQueryFilterCreateService;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.Domain;
import com.lc.ibps.base.framework.helper.MapBuilder;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.persistence.entity.TreeType;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.CacheObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 作用:存储模块的父类
 */
public abstract class AbstractRepository<PK extends Serializable, P extends PO<PK>, D extends Domain<PK, P>> implements IRepository<PK, P, D> {
	private static final Logger logger = LoggerFactory.getLogger(AbstractRepository.class);
	/**
	 * Both helpers are resolved through AppUtil once for each repository instance, while the
	 * instance is being constructed.
	 */
	private IbpsElasticsearchRepository ibpsElasticsearchRepository = AppUtil.getBean(IbpsElasticsearchRepository.class);
	private IQueryFilterCreateService queryFilterCreateService = AppUtil.getBean(IQueryFilterCreateService.class);
	/**
	 * j2cache的cache
	 */
	private CacheChannel cache;
	
	/**
	 * Skip-internal flag: any non-blank value makes isSkipInternal true, and the setter stores "0"
	 * only because it is non-blank.
	 */
	private ThreadLocal<String> internal = new TransmittableThreadLocal<String>();
	/**
	 * 忽略缓存
	 */
	private ThreadLocal<String> skipCache = new TransmittableThreadLocal<String>();
	/**
	 * Only while this is set does buildInternal call buildInternalList; otherwise findByIds
	 * returns entities without nested data.
	 */
	private ThreadLocal<String> buildInternal = new TransmittableThreadLocal<String>();	
	/**
	 * for update else return po
	 */
	private ThreadLocal<String> forUpdate = new TransmittableThreadLocal<String>();
	
	/**
	 * Each Elasticsearch call receives the negation of this flag as its last argument.
	 */
	private ThreadLocal<String> isNonNeedKeyword=new TransmittableThreadLocal<String>();
	
	/**
	 * j2cache的cache
	 * 
	 * @return net.oschina.j2cache.CacheChannel
	 */
	@Override
	public CacheChannel getCache() {
		// The channel is fetched from J2CacheUtil on first use and reused after that.
		if(BeanUtils.isEmpty(cache)) {
			cache = J2CacheUtil.getChannel();
		}
		return cache;
	}

	/**
	 * 获取MapBuilder
	 * 
	 * @return MapBuilder
	 */
	public MapBuilder b() {
		// Every call returns a new builder, so builders are never shared between callers.
		return new MapBuilder();
	}
	
	@Override
	public Boolean isNonNeedKeyword() {
		return StringUtil.isNotBlank(isNonNeedKeyword.get());
	}

	@Override
	public void setNonNeedKeyword() {
		// The flag stays set on this thread until removeNonNeedKeyword is called, so pooled
		// threads keep it unless callers clear it.
		isNonNeedKeyword.set("0");
	}

	@Override
	public void removeNonNeedKeyword() {
		isNonNeedKeyword.remove();
		
	}
	
	@Override
	public Boolean isSkipInternal() {
		return StringUtil.isNotBlank(internal.get());
	}

	@Override
	public void setSkipInternal() {
		internal.set("0");
	}

	@Override
	public void removeSkipInternal() {
		internal.remove();
	}

	/**
	 * 是否忽略缓存
	 * 
	 * @return boolean
	 */
	@Override
	public Boolean isSkipCache() {
		return StringUtil.isNotBlank(skipCache.get());
	}

	/**
	 * 设置忽略缓存
	 */
	@Override
	public void setSkipCache() {
		skipCache.set("0");
	}

	/**
	 * 移除忽略缓存
	 */
	@Override
	public void removeSkipCache() {
		skipCache.remove();
	}

	/**
	 * for update detection
	 */
	@Override
	public Boolean isForUpdate() {
		return StringUtil.isNotBlank(forUpdate.get());
	}

	/**
	 * for update else return po
	 */
	@Override
	public void setForUpdate() {
		forUpdate.set("0");
	}

	/**
	 * for update else return po
	 */
	@Override
	public void removeForUpdate() {
		forUpdate.remove();
	}

	
	/**
	 * 是否创建内部元素
	 */
	@Override
	public Boolean isBuildInternal() {
		return StringUtil.isNotBlank(buildInternal.get());
	}

	/**
	 * 设置创建内部元素
	 */
	@Override
	public void setBuildInternal() {
		buildInternal.set("0");
	}

	/**
	 * 移除置创建内部元素
	 */
	@Override
	public void removeBuildInternal() {
		buildInternal.remove();
	}
	/**
	 * 创建字段属性设置[es]
	 * 
	 * @return Map<String,String>
	 */
	@Override
	public Map<String, String> createFieldAttributeSetting() {
		// The resulting map is passed to every Elasticsearch query in this class.
		return ibpsElasticsearchRepository.createFieldAttributeSetting(getPoClass());
	}
	/**
	 * 获取实体类型
	 * 
	 * @return Class<P>
	 */
	protected abstract Class<P> getPoClass();

	/**
	 * 获取所有数据数量
	 * 
	 * @return Integer
	 */
	@Override
	public Integer countAll() {
		// Always counts through the DAO; neither Elasticsearch nor the cache is consulted.
		return getQueryDao().countAll();
	}

	/**
	 * 获取所有数据集合
	 *
	 * @return List<P>
	 */
	@Override
	public List<P> findAll() { 
		// elasticsearch.open is a global property and the default check ignores the key it
		// receives; subclasses can override isElasticsearchOpenning to decide per key.
		if(isElasticsearchOpenning("findAll")) {
			return ibpsElasticsearchRepository.findAll(getElasticsearchIndex(), getElasticsearchType(), getPoClass(), createFieldAttributeSetting(), "findAll", !isNonNeedKeyword());
		}
		// The DAO path here does not use the cache and does not load internal elements.
		return getQueryDao().findAll();
	}

	/**
	 * 分页检索
	 * 
	 * @param page 分页对象
	 * @return List<P>
	 */
	@Override
	public List<P> findPaged(Page page) {
		if(isElasticsearchOpenning("findPaged")) {
			return ibpsElasticsearchRepository.findPaged(getElasticsearchIndex(), getElasticsearchType(), page, getPoClass(), createFieldAttributeSetting(), "findPaged", !isNonNeedKeyword());
		}
		if (isCacheOpenning()) {
			// With caching on, only ids are paged from the database and each row is rebuilt
			// through get, which tries the cache first.
			List<P> ids = getQueryDao().findIdsPaged(null, page);
			List<P> datas = transferPoList(ids);
			if (BeanUtils.isEmpty(datas)) {
				// A null or empty result becomes an immutable empty list, so any PageList page
				// information is dropped.
				return Collections.emptyList();
			}
			return datas;
		} else {
			// Without caching, the DAO returns full rows and no internal elements are loaded.
			return getQueryDao().findPaged(page);
		}
	}

	/**
	 * 根据主键ID得到类对象的实例集合
	 * 
	 * @param ids
	 * @return List<P>
	 */
	@Override
	public List<P> findByIds(List<PK> ids) {
		if(isElasticsearchOpenning("findByIds")) {
			return ibpsElasticsearchRepository.findByIds(getElasticsearchIndex(), getElasticsearchType(), ids, getPoClass(), createFieldAttributeSetting(), "findByIds", !isNonNeedKeyword());
		}
		List<P> datas = new ArrayList<P>();
		// Each id costs one get call, so cache hits avoid the database. Ids that resolve to null
		// are skipped, so the result can be shorter than ids and does not keep positions. A null
		// ids list throws NullPointerException.
		for (PK pk : ids) {
			P p = get(pk);
			if (p == null) {
				continue;
			}
			datas.add(p);
		}
		// Runs only if setBuildInternal was called on this thread.
		buildInternal(datas);
		return datas;
	}

	/**
	 * 加载内部list
	 * 
	 * @param list
	 */
	@Override
	public void buildInternal(List<P> list) {
		if(!isBuildInternal()) {
			return;
		}
		buildInternalList(list);
	}
	
	/**
	 * 加载内部list[需要外部实现]
	 * 
	 * @param list
	 */
	protected void buildInternalList(List<P> list) {
		// No-op hook that subclasses override to fill nested data for a whole list.
		return;
	}
	
	/**
	 * 获取单一主键字段
	 * 
	 * @return String
	 */
	@Override
	public String getIdAttribute() {
		// Takes the value of the first entry in the id field map as the attribute name and keeps
		// "id" when the map is empty; which entry comes first depends on the map's iteration
		// order.
		Map<String, String> idFieldAttributeSetting = ibpsElasticsearchRepository.createIdFieldAttributeSetting(getPoClass());
		Set<Map.Entry<String, String>> entries = idFieldAttributeSetting.entrySet();
		String idField = "id";
		for(Iterator<Map.Entry<String, String>> iterator = entries.iterator(); iterator.hasNext();) {
			Map.Entry<String, String> entry = iterator.next();
			idField = entry.getValue();
			break;
		}
		return idField;
	}
	
	/**
	 * 获取实际存储的主键字段
	 * 
	 * @return String
	 */
	@Override
	public String getIdField() {
		// Same lookup as getIdAttribute, but returns the entry's key, the stored field name, and
		// defaults to "id_".
		Map<String, String> idFieldAttributeSetting = ibpsElasticsearchRepository.createIdFieldAttributeSetting(getPoClass());
		Set<Map.Entry<String, String>> entries = idFieldAttributeSetting.entrySet();
		String idField = "id_";
		for(Iterator<Map.Entry<String, String>> iterator = entries.iterator(); iterator.hasNext();) {
			Map.Entry<String, String> entry = iterator.next();
			idField = entry.getKey();
			break;
		}
		return idField;
	}

	/**
	 * 根据主键id获取对象
	 * 
	 * @param id 主键(id)
	 * @return P
	 */
	@Override
	public P get(PK id) { 
		if(isElasticsearchOpenning("get")) {
			// In Elasticsearch mode the id becomes an equality filter on the stored id field. The
			// first hit is returned, or null if there is none, and cache, internal loading and
			// copying are all bypassed.
			QueryFilter queryFilter = queryFilterCreateService.createDefaultFilter();
			queryFilter.addFilterWithRealValue(getIdField(), id, id, QueryOP.EQUAL);
			List<P> datas = ibpsElasticsearchRepository.query(getElasticsearchIndex(), getElasticsearchType(), queryFilter, getPoClass(), createFieldAttributeSetting(), "get", !isNonNeedKeyword());
			return BeanUtils.isEmpty(datas) ? null : datas.get(0);
		}
		// The cache is read only when this thread has not set skipCache and J2Cache is enabled;
		// otherwise control falls through to the DAO.
		if (!isSkipCache()) {
			if (isCacheOpenning()) {
				if (logger.isTraceEnabled()) {
					logger.trace("<==Caching==> Getting <{}> data from cache...", id);
				}
				// The third argument tells J2Cache whether a cached null is allowed. A null value
				// still leaves p null here, so the DAO is queried again.
				CacheObject cacheObject = getCache().get(getCacheName(), getPKString(id), isCacheNullObject());
				P p = (P) cacheObject.getValue();
				if (p != null) {
					if (logger.isTraceEnabled()) {
						logger.trace("<==Caching==> Return <{}> data from cache level <{}> of po {}.", id, cacheObject.getLevel(), p);
					}
					// The class must match exactly, so even a subclass instance stored in this
					// region is rejected and null is returned.
					if (!p.getClass().equals(getPoClass())) {
						if (logger.isWarnEnabled())
							logger.warn("dist object[{}] is not match with the request object[{}]", p.getClass().getName(), getPoClass().getName());
						return null;
					}

					// getInternal runs on the object taken from the cache, before any copy is
					// made.
					if (!isSkipInternal()) {
						getInternal(p);
					}
					// With j2cache.for.update off, every hit returns BeanUtils.copy(p). With it
					// on, only threads that set forUpdate get a copy and the rest get p itself.
					// For example, property true and flag unset returns p.
					if (isForUpdateOpenning()) {
						if (isForUpdate()) {
							return (P) BeanUtils.copy(p);
						}
					} else {
						return (P) BeanUtils.copy(p);
					}
					return p;
				}
			}
		}
		// Reached on a cache miss, a skipped cache or a disabled cache; the DAO may return null.
		P p = getQueryDao().get(id);
		// getInternal can receive null here, so overrides must handle a null po.
		if (!isSkipInternal()) {
			getInternal(p);
		}
		// Writes back only when caching applies, so a thread with skipCache set never fills the
		// cache; a null row is stored only under j2cache.null.object.
		if (!isSkipCache() && isCacheOpenning()) {
			caching(id, p);
			// Same copy rule as the cache-hit path; a null row stays null.
			if (isForUpdateOpenning()) {
				if (isForUpdate()) {
					return p == null ? null : (P) BeanUtils.copy(p);
				}
			} else {
				return p == null ? null : (P) BeanUtils.copy(p);
			}
		}
		return p;
	}

	/**
	 * 获取所有数据集合
	 * 
	 * @return List<P>
	 */
	@Override
	public List<P> queryAll() {
		// Unlike findAll, this always goes to the DAO and never to Elasticsearch.
		return getQueryDao().queryAll();
	}

	/**
	 * 根据查询条件检索
	 * 
	 * @param queryFilter
	 * @return List<P>
	 */
	@Override
	public List<P> query(QueryFilter queryFilter) {
		if(isElasticsearchOpenning("query")) {
			return ibpsElasticsearchRepository.query(getElasticsearchIndex(), getElasticsearchType(), queryFilter, getPoClass(), createFieldAttributeSetting(), "query", !isNonNeedKeyword());
		} else {
			if (isCacheOpenning()) {
				// With both cache and list caching on, the DAO returns id-only rows that
				// transferPoList fills in. rtn is not applied, so a null DAO result comes back as
				// null.
				if (isCacheListOpenning())  {
					List<P> result = getQueryDao().queryIdsByQueryFilter(queryFilter);
					return transferPoList(result);
				}
			}
			List<P> result = getQueryDao().queryByQueryFilter(queryFilter);
			
			loadInternalList(result);
			// rtn turns a null DAO result into an empty PageList.
			return rtn(queryFilter, result);
		}
	}

	/**
	 * 根据查询条件检索
	 * 
	 * @param originSqlKey
	 * @param cacheSqlKey
	 * @param queryFilter
	 * @return List<P>
	 */
	@Override
	public List<P> queryByKey(String originSqlKey, String cacheSqlKey, QueryFilter queryFilter) {
		if(isElasticsearchOpenning(originSqlKey)) {
			return ibpsElasticsearchRepository.query(getElasticsearchIndex(), getElasticsearchType(), queryFilter, getPoClass(), createFieldAttributeSetting(), originSqlKey, !isNonNeedKeyword());
		} else {
			if (isCacheOpenning()) {
				if (isCacheListOpenning()) {
					// A blank cacheSqlKey means there is no id-only statement, so the full
					// statement runs, internal elements are loaded and a warning is logged.
					if (StringUtil.isBlank(cacheSqlKey)) {
						logger.warn("Cache Sql Key is null.");
						List<P> result = getQueryDao().queryByQueryFilter(originSqlKey, queryFilter);
						loadInternalList(result);
						if (BeanUtils.isEmpty(result)) {
							return Collections.emptyList();
						}
						return result;
					}
					// cacheSqlKey names a statement expected to return id-only rows, and each row
					// is then filled in by get.
					List<P> result = getQueryDao().queryByQueryFilter(cacheSqlKey, queryFilter);
					List<P> datas = transferPoList(result);
					if (BeanUtils.isEmpty(datas)) {
						return Collections.emptyList();
					}
					return datas;
				}
			}
			List<P> result = getQueryDao().queryByQueryFilter(originSqlKey, queryFilter);
			loadInternalList(result);
			return rtn(queryFilter, result);
		}
	}

	/**
	 * 根据查询条件检索
	 * 
	 * @param originSqlKey  sql key
	 * @param cacheSqlKey
	 * @param queryFilter
	 * @param isSkipInternal
	 * @return List<P>
	 */
	@Override
	public List<P> queryByKey(String originSqlKey, String cacheSqlKey, QueryFilter queryFilter, boolean isSkipInternal) {
		if(isElasticsearchOpenning(originSqlKey)) {
			return ibpsElasticsearchRepository.query(getElasticsearchIndex(), getElasticsearchType(), queryFilter, getPoClass(), createFieldAttributeSetting(), originSqlKey, !isNonNeedKeyword());
		} else {
			if (isCacheOpenning()) {
				if (isCacheListOpenning()) {
					if (StringUtil.isBlank(cacheSqlKey)) {
						logger.warn("Cache Sql Key is null.");
						List<P> result = getQueryDao().queryByQueryFilter(originSqlKey, queryFilter);
						loadInternalList(result);
						if (BeanUtils.isEmpty(result)) {
							return Collections.emptyList();
						}
						return result;
					}
					List<P> result = getQueryDao().queryByQueryFilter(cacheSqlKey, queryFilter);
					List<P> datas = transferPoList(result);
					// The flag only returns before the empty check, so an empty or null datas
					// comes back as it is instead of as an immutable empty list.
					if (isSkipInternal) {
						return datas;
					}
					if (BeanUtils.isEmpty(datas)) {
						return Collections.emptyList();
					}
					return datas;
				}
			}

			List<P> result = getQueryDao().queryByQueryFilter(originSqlKey, queryFilter);
			// The parameter is separate from the thread's skipInternal flag; either one suppresses
			// loading, because loadInternalList also checks the flag.
			if (isSkipInternal) {
				return rtn(queryFilter, result);
			}
			loadInternalList(result);
			return rtn(queryFilter, result);
		}
	}

    /**
     * 返回一个PageList对象
     * 
     * @param queryFilter
     * @param result
     * @return
     */
	private List<P> rtn(QueryFilter queryFilter, List<P> result) {
		// A non-null result is returned unchanged. For null, a filter with page number 3 and size
		// 20 gives an empty PageList with PageResult(3, 20, 0); without a page, a bare PageList is
		// returned.
		if (result == null) { // 查询出来的结果为null
			if (queryFilter.getPage() == null) { // 又没传page，则返回一个空的PageList
				return new PageList();
			}

			return new PageList(new PageResult(queryFilter.getPage().getPageNo(), queryFilter.getPage().getPageSize(), 0));
		}
		return result;
	}

	/**
	 * 根据key查询相关数据
	 * 
	 * @param originSqlKey
	 * @param cacheSqlKey
	 * @param param
	 * @return List<P>
	 */
	@Override
	public List<P> findByKey(String originSqlKey, String cacheSqlKey, Object param) {
		// Never routes to Elasticsearch, and every branch returns a non-null list.
		if (isCacheOpenning()) {
			if (isCacheListOpenning())  {
				if (StringUtil.isBlank(cacheSqlKey)) {
					logger.warn("Cache Sql Key is null.");
					List<P> result = getQueryDao().findByKey(originSqlKey, param);
					loadInternalList(result);
					if (BeanUtils.isEmpty(result)) {
						return Collections.emptyList();
					}
					return result;
				}
				List<P> result = getQueryDao().findByKey(cacheSqlKey, param);
				List<P> datas = transferPoList(result);
				if (BeanUtils.isEmpty(datas)) {
					return Collections.emptyList();
				}
				return datas;

			}
		}

		List<P> result = getQueryDao().findByKey(originSqlKey, param);

		loadInternalList(result);

		if (BeanUtils.isEmpty(result)) {
			return Collections.emptyList();
		}
		return result;
	}

	/**
	 * 获取所有数据集合
	 * 
	 * @return List<P>
	 */
	@Override
	public List<P> find() {
		// Delegates to findAll, so it follows the Elasticsearch switch as well.
		return findAll();
	}

	/**
	 * 获取数据操作Dao
	 * 
	 * @return IQueryDao<PK,P>
	 */
	protected abstract IQueryDao<PK, P> getQueryDao();
	
	/**
	 * 转换为树形结构
	 * 
	 * @param pos
	 * @return List<P>
	 */
	protected List<P> convertToTree(List<P> pos) {
		// If any element is not a TreeType, getMaxDepth returns 0, no pass runs and the tree comes
		// back empty.
		Integer maxDepth = getMaxDepth(pos);
		return convertToTree(pos, maxDepth);
	}
	
	/**
	 * 转换为树形结构
	 * 
	 * @param pos
	 * @param maxDepth
	 * @return List<P>
	 */
	private List<P> convertToTree(List<P> pos, Integer maxDepth) {
		// Builds the tree one level per pass. Pass i attaches each depth-i node to a depth-(i-1)
		// node already placed whose id equals its parentId, and depth-1 nodes become roots. For
		// example, A(1), B(2, parent A) and C(3, parent X missing) give [A] with B under A, and C
		// is dropped.
		List<P> tree = new ArrayList<P>();
		List<P> tempList = new ArrayList<P>();
		for (int i = 1; i <= maxDepth; i++) {
			for (P po : pos) {
				if (!(po instanceof TreeType)) {
					break;
				}
				@SuppressWarnings("unchecked")
				TreeType<P> tPo = (TreeType<P>) po;
				if (tPo.getDepth().intValue() == i) {
					if (i == 1) {
						tree.add(po);
						tempList.add(po);
					} else {
						P tempPo = null;
						for (P inPo : tempList) {
							TreeType<P> tInPo = (TreeType<P>) inPo;
							if (tInPo.getDepth().intValue() == i - 1) { // 深度为i-1的数据
								// A node deeper than 1 with a null parentId throws
								// NullPointerException; if several placed nodes share the parent
								// id, the node is added under each of them.
								if (tPo.getParentId().equals(tInPo.getId())) { // 找到父
									tInPo.addSub(po);
									tempPo = po;
								}
							}
						}
						// Only placed nodes join tempList, so the descendants of an orphan are
						// dropped too.
						if (tempPo != null) {
							tempList.add(tempPo);
						}
					}
				}
			}
		}
		return tree;
	}
	
	/**
	 * 取得最大深度
	 * 
	 * @param pos
	 * @return Integer
	 */
	protected Integer getMaxDepth(List<P> pos) {
		// Starts at 1, so an empty list gives 1. For depths 1, 3 and 2 the result is 3.
		Integer maxDepth = 1;
		for (int i = 0; i < pos.size(); i++) {
			P po = pos.get(i);
			if (!(po instanceof TreeType)) { // 有一个不为tree的对象，直接退出
				maxDepth = 0;
				break;
			}
			TreeType<?> treeType = (TreeType<?>) po;
			if (treeType.getDepth() > maxDepth) { // 获取最大的深度
				maxDepth = treeType.getDepth();
			}
		}
		return maxDepth;
	}

	/**
	 * 缓存的区域名称
	 */
	protected String getCacheName() {
		// The region is named after the fully qualified entity class, so all repositories for one
		// PO class share it.
		return getPoClass().getName();
	}

	protected String getPKString(PK id) {
		// A null id becomes the key text "null".
		return String.valueOf(id);
	}

	/**
	 * 写入缓存，开启缓存空对象时也缓存null
	 */
	protected void caching(PK id, P po) {
		// A null po is written only when j2cache.null.object is true, and the same flag is passed
		// on to the channel.
		if (po != null || isCacheNullObject()) {
			getCache().set(getCacheName(), getPKString(id), po, isCacheNullObject());
		}
	}

	/**
	 * 将只含主键的对象列表转换为完整的对象列表，保留分页信息
	 */
	protected List<P> transferPoList(List<P> list) {
		if (BeanUtils.isEmpty(list)) {
			return list;
		}
		// A PageList input produces a PageList with the same PageResult, so totals stay the same
		// even when ids that get cannot resolve are dropped and the page holds fewer rows.
		List<P> datas = list instanceof PageList ? new PageList<P>(((PageList<P>) list).getPageResult()) : new ArrayList<P>();
		for (P po : list) {
			// Only getId is read from each row; get then applies the Elasticsearch, cache,
			// internal-loading and copy rules to each id.
			P p = get(po.getId());
			if (p != null) {
				datas.add(p);
			}
		}
		return datas;
	}

	/**
	 * 加载列表中对象的内部元素
	 */
	protected void loadInternalList(List<P> list) {
		// Respects the thread's skipInternal flag, and null or empty lists do nothing.
		if (isSkipInternal() || BeanUtils.isEmpty(list)) {
			return;
		}
		for (P po : list) {
			getInternal(po);
		}
	}

	/**
	 * 加载对象的内部元素[需要外部实现]
	 * 
	 * @param po
	 */
	protected void getInternal(P po) {
		// No-op hook for a single entity; get may pass null.
		return;
	}

	protected boolean isCacheOpenning() {
		return J2CacheUtil.isCaching();
	}

	protected boolean isCacheListOpenning() {
		// Read from application properties on every call and false when the property is absent;
		// the same holds for the three flags below.
		return AppUtil.getProperty("j2cache.list.open", Boolean.class, false);
	}

	protected boolean isCacheNullObject() {
		return AppUtil.getProperty("j2cache.null.object", Boolean.class, false);
	}

	protected boolean isForUpdateOpenning() {
		return AppUtil.getProperty("j2cache.for.update", Boolean.class, false);
	}

	protected boolean isElasticsearchOpenning(String sqlKey) {
		return AppUtil.getProperty("elasticsearch.open", Boolean.class, false);
	}

	protected String getElasticsearchIndex() {
		// The index name is the entity's simple class name in lower case, so a class DemoPo maps
		// to demopo.
		return getPoClass().getSimpleName().toLowerCase();
	}

	protected String getElasticsearchType() {
		// The document type is fixed at "_doc" for every entity.
		return "_doc";
	}
}
