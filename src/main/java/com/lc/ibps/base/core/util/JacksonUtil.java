/*
 * Parses JSON with one shared ObjectMapper; toMapRecursion also parses string values that
 * themselves hold JSON, at any depth.
 */
package com.lc.ibps.base.core.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON工具类
 */
public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static <T> T getDTO(String json, Class<T> clazz) {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (IOException e) {
			// Parse failures become an unchecked IllegalArgumentException that keeps the original
			// cause.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * 解析为Map，值为JSON对象或数组的字符串同样递归解析
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMapRecursion(String json) {
		// The root must be a JSON object; an array or malformed text fails in getDTO with
		// IllegalArgumentException.
		return (Map<String, Object>) recursion(getDTO(json, Map.class));
	}

	@SuppressWarnings("unchecked")
	private static Object recursion(Object value) {
		if (value instanceof String) {
			String text = ((String) value).trim();
			// Only trimmed text starting with a brace or bracket is tried, e.g. {"a":"[1,2]"}
			// yields a map whose a is the list [1, 2]; other strings fall through unchanged.
			if (text.startsWith("{") || text.startsWith("[")) {
				try {
					return recursion(MAPPER.readValue(text, Object.class));
				} catch (IOException e) {
					// Text that looks like JSON but does not parse stays as the original,
					// untrimmed string.
					return value;
				}
			}
		} else if (value instanceof Map) {
			// Maps and lists are rebuilt as new collections so nested strings can be replaced
			// without touching the parsed input.
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			((Map<String, Object>) value).forEach((k, v) -> map.put(k, recursion(v)));
			return map;
		} else if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			((List<Object>) value).forEach(v -> list.add(recursion(v)));
			return list;
		}
		return value;
	}
}
