/*
 * Reads a value as Integer: a Number is truncated (2.5 gives 2), anything else is parsed from its
 * trimmed text, and a missing key gives null.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

/**
 * Map工具类
 */
public class MapUtil {

	public static Integer getInteger(Map<String, Object> map, String key) {
		Object value = map.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return null == value ? null : Integer.valueOf(value.toString().trim());
	}
}
