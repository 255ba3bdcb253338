/*
 * Guards that throw BaseException with the given code and message when a condition fails; notNull
 * and notBlank both reduce to isTrue.
 */
package com.lc.ibps.base.core.exception;

import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 断言，不满足时抛出{@link BaseException}
 */
public class Assert {

	public static void notNull(Object object, String message, int code) {
		isTrue(object != null, message, code);
	}

	public static void notBlank(String text, String message, int code) {
		// Fails for null, empty and whitespace-only text alike.
		isTrue(StringUtil.isNotBlank(text), message, code);
	}

	public static void isTrue(boolean expression, String message, int code) {
		if (!expression) {
			throw new BaseException(code, message);
		}
	}
}
