package com.lc.ibps.base.framework.validation;

import com.lc.ibps.api.base.validation.IMessageResolver;
import com.lc.ibps.api.base.validation.LocaleMessage;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.validation.provider.IMessageSourceProvider;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 消息提供者的解析器。
 */
@Component
public class DefaultMessageResolver implements IMessageResolver {

	@Autowired(required = false)
	@Lazy
	private IMessageSourceProvider messageSourceProvider;

	@Override
	public List<LocaleMessage> getMessages(String code) {
		if (BeanUtils.isEmpty(messageSourceProvider)) {
			return null;
		}
		return messageSourceProvider.getMessages(code);
	}

	@Override
	public LocaleMessage getMessages(String locale, String code) {
		if (BeanUtils.isEmpty(messageSourceProvider)) {
			return null;
		}
		return messageSourceProvider.getMessages(locale, code);
	}
}
