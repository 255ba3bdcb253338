/*
 * Static helpers for emptiness checks, type compatibility and deep copying.
 */
package com.lc.ibps.base.core.util;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.springframework.util.SerializationUtils;

/**
 * Bean工具类
 */
public class BeanUtils {

	/**
	 * 是否为空：null、空白字符串、空集合、空Map或空数组
	 */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof String) {
			return StringUtil.isBlank((String) o);
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		// Any other object counts as non-empty unless it is a zero-length array, e.g. new int[0]
		// is empty but the Integer 0 is not.
		return o.getClass().isArray() && Array.getLength(o) == 0;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	/**
	 * cls 是否继承或实现 parentClass
	 */
	public static boolean isInherit(Class<?> cls, Class<?> parentClass) {
		// Argument order matters: isInherit(ArrayList.class, List.class) is true, the reverse is
		// false.
		return parentClass.isAssignableFrom(cls);
	}

	/**
	 * 通过序列化深拷贝对象
	 */
	public static Object copy(Object o) {
		// Needs o and everything it references to be Serializable; the result comes back as Object
		// and must be cast.
		return SerializationUtils.deserialize(SerializationUtils.serialize(o));
	}
}
