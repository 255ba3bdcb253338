package com.lc.ibps.api.base.validation;

import java.util.List;

/**
 * 消息的解析器
 */
public interface IMessageResolver {

	/**
	 * 获取编码在各语言下的消息
	 */
	List<LocaleMessage> getMessages(String code);

	/**
	 * 获取编码在某一语言下的消息
	 */
	LocaleMessage getMessages(String locale, String code);
}
