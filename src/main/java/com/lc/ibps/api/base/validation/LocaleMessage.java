/*
 * Immutable serializable triple of a locale, a message code and the message text in that locale;
 * all three are fixed by the constructor and may be null.
 */
package com.lc.ibps.api.base.validation;

import java.io.Serializable;

/**
 * 某一语言下的消息
 */
public class LocaleMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String locale;
	private final String code;
	private final String message;

	public LocaleMessage(String locale, String code, String message) {
		this.locale = locale;
		this.code = code;
		this.message = message;
	}

	public String getLocale() {
		return locale;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
