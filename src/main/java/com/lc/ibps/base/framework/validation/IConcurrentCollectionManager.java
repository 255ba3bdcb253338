/*
 * Hands out a string-to-long map per name and lets a name be dropped.
 */
package com.lc.ibps.base.framework.validation;

import java.util.Map;

/**
 * 并发集合管理
 */
public interface IConcurrentCollectionManager {

	Map<String, Long> getMap(String name);

	void removeMapName(String name);
}
