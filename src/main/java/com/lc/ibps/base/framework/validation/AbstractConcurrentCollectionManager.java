/*
 * Keeps one map per name, created on first request through createMap with the key
 * standardCollectionKey:name, e.g. prefix v and name user give v:user. removeMapName only forgets
 * the held map, so the next getMap for that name creates a new one.
 */
package com.lc.ibps.base.framework.validation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 并发集合管理的抽象实现，按名称保存已创建的集合
 */
public abstract class AbstractConcurrentCollectionManager implements IConcurrentCollectionManager {

	private final String standardCollectionKey;

	private final Map<String, Map<String, Long>> maps = new ConcurrentHashMap<String, Map<String, Long>>();

	public AbstractConcurrentCollectionManager(String standardCollectionKey) {
		this.standardCollectionKey = standardCollectionKey;
	}

	@Override
	public Map<String, Long> getMap(String name) {
		return maps.computeIfAbsent(name, key -> createMap(standardCollectionKey + ":" + key));
	}

	@Override
	public void removeMapName(String name) {
		maps.remove(name);
	}

	protected abstract Map<String, Long> createMap(String standardCollectionKey);
}
