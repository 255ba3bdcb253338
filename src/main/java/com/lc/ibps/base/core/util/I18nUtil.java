/*
 * Looks up a key for the JVM default locale and fills its placeholders with MessageFormat. An
 * unknown key, or a missing bundle, returns the key itself unformatted.
 */
package com.lc.ibps.base.core.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 国际化消息工具类，读取 i18n/messages
 */
public class I18nUtil {

	private static final String BUNDLE = "i18n/messages";

	public static String getMessage(String key, Object... args) {
		String text;
		try {
			text = ResourceBundle.getBundle(BUNDLE).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
		return MessageFormat.format(text, args);
	}
}
