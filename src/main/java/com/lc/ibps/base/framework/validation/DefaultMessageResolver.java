/*
 * Resolves localized messages for a code by passing the call to an IMessageSourceProvider bean,
 * looked up again on each call. Both lookups return null instead of failing when no provider is
 * available, so a message source is optional.
 */
package com.lc.ibps.base.framework.validation;

import com.lc.ibps.api.base.validation.IMessageResolver;
import com.lc.ibps.api.base.validation.LocaleMessage;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.validation.provider.IMessageSourceProvider;

import java.util.List;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 消息提供者的解析器。
 */
@Component
public class DefaultMessageResolver implements IMessageResolver {

	/**
	 * ObjectProvider defers the lookup, so this bean can be created even when no provider bean is
	 * registered.
	 */
	@Autowired
	private ObjectProvider<IMessageSourceProvider> messageSourceProvider;

	@Override
	public List<LocaleMessage> getMessages(String code) {
		IMessageSourceProvider provider = messageSourceProvider.getIfAvailable();
		if (BeanUtils.isEmpty(provider)) {
			return null;
		}
		return provider.getMessages(code);
	}

	@Override
	public LocaleMessage getMessages(String locale, String code) {
		IMessageSourceProvider provider = messageSourceProvider.getIfAvailable();
		if (BeanUtils.isEmpty(provider)) {
			return null;
		}
		return provider.getMessages(locale, code);
	}
}
