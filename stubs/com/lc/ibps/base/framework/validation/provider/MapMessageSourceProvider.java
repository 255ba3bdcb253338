package com.lc.ibps.base.framework.validation.provider;

import com.lc.ibps.api.base.validation.LocaleMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN: the message source service is another server of the platform. This replacement
 * answers from the message bundles handed to its constructor (locale -> code -> message).
 */
public class MapMessageSourceProvider implements IMessageSourceProvider {

	private final Map<String, Map<String, String>> bundles;

	public MapMessageSourceProvider(Map<String, Map<String, String>> bundles) {
		this.bundles = bundles;
	}

	@Override
	public List<LocaleMessage> getMessages(String code) {
		List<LocaleMessage> messages = new ArrayList<LocaleMessage>();
		for (String locale : bundles.keySet()) {
			LocaleMessage message = getMessages(locale, code);
			if (message != null) {
				messages.add(message);
			}
		}
		return messages;
	}

	@Override
	public LocaleMessage getMessages(String locale, String code) {
		String message = bundles.getOrDefault(locale, Map.of()).get(code);
		return message == null ? null : new LocaleMessage(locale, code, message);
	}
}
