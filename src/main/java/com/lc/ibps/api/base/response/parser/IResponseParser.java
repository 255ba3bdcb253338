package com.lc.ibps.api.base.response.parser;

import java.util.List;

/**
 * 远程服务返回值的解析器
 */
public interface IResponseParser {

	/**
	 * 获取服务的名称
	 */
	String getName();

	/**
	 * 判断返回是否成功
	 */
	boolean isSuccess(String response);

	/**
	 * 获取失败原因
	 */
	String getCause(String response);

	/**
	 * 解析返回值并存储到缓存
	 */
	void analysisForStorage(String profixKey, String response);

	/**
	 * 解析返回值为列表
	 */
	List<?> analysisForList(String response);

	/**
	 * 解析返回值为对象
	 */
	Object analysisForObject(String response);
}
