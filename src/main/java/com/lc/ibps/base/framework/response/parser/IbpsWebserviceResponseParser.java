/*
 * Parses web-service replies whose JSON payload sits under a "return" entry, read through
 * toResult, which every other method starts from. Inside, the payload has the same state, cause,
 * data and variables shape as the plain JSON parser. Storage caches the payload under prefix.root,
 * merges variables into the top level, flattens nested maps into dotted cache keys and caches the
 * key set under prefix.keys. Lists always come back as a PageList, filled by doAnalysisForData
 * from data given either as a map or as a list whose first element is used.
 */
package com.lc.ibps.base.framework.response.parser;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述 基于WEBSERVICE 协议的外部服务的返回值解析
 * ibps服务返回值解析方法，结果位于 "return" 节点下
 * 返回的结果格式为
 * 	1、成功（返回对象）
 * 		{
 * 			"cause": "",
 *			"state": 200,
 *			"data": {
 *				其他字段
 *			},
 *			"variables": {
 *				其他字段
 *			}
 *		}
 * 		state 等于 StateEnum.SUCCESS 的编码时视为成功。
 * 	2、失败（返回对象）
 * 		{
 * 			"cause": "错误原因",
 *			"state": 500,
 *			"data": {
 *				其他字段
 *			},
 *			"variables": {
 *				其他字段
 *			}
 *		}
 * 		state 为其他值时视为失败。
 * 
 */
public class IbpsWebserviceResponseParser extends AbstractResponseParser {
	private static final Logger logger = LoggerFactory.getLogger(IbpsWebserviceResponseParser.class);
	
	/**
	 * 获取服务的名称
	 * 
	 * @return
	 */
	@Override
	public String getName(){
		return I18nUtil.getMessage("com.lc.ibps.base.framework.response.parser.IbpsWebserviceResponseParser.getName");	
	}
	
	/**
	 * 判断返回是否成功
	 * @param response
	 * @return
	 */
	@Override
	public boolean isSuccess(String response){
		Map<String, Object> result = toResult(response);
		// state may arrive as a number or a string: going through toString lets both 200 and "200"
		// compare as 200.
		Integer state = Integer.valueOf(result.get("state").toString());
		return (state == StateEnum.SUCCESS.getCode());
	}
	
	/**
	 * 获取失败原因
	 * @param response
	 * @return
	 */
	@Override
	public String getCause(String response){
		Map<String, Object> result = toResult(response);
		return (String)result.get("cause");
	}
	
	/**
	 * 返回的对象直接存储到缓存
	 * @param response
	 * @return
	 */
	@Override
	protected void doAnalysisForStorage(String profixKey, String response) {
		Map<String, Object> result = toResult(response);
		Set<String> keys = new HashSet<String>();
		keys.add("root");
		setCache(profixKey + "." + "root", result);
		
		// toVariables turns a missing, null or non-map variables entry into an empty map; merged
		// entries overwrite top-level keys of the same name.
		Map<String, Object> variables = toVariables(result);
		result.putAll(variables);
		result.remove("variables");
		
		Set<Map.Entry<String, Object>> entryList = result.entrySet();
		for (Map.Entry<String, Object> entry : entryList) {
			// Example with prefix p and payload {"cause":"","data":{"a":{"b":1}}}: keys becomes
			// root, cause and data.a.b, cached under p.root, p.cause and p.data.a.b.
			setSubCache(profixKey, entry.getKey(), keys, entry.getValue());
		}
		
		if(logger.isDebugEnabled()){
			logger.debug("Caching keys => {}", keys);
		}
		setCache(profixKey + "." + "keys", keys);
	}

	// 递归展开嵌套的 Map，以点号拼接的键逐个写入缓存并记录键名
	@SuppressWarnings("unchecked")
	private void setSubCache(String profixKey, String parentKey, Set<String> keys,Object value) {
		// Nested maps recurse with the key extended by a dot; anything else, lists included, is a
		// leaf, and an empty nested map records no key.
		if(value instanceof Map){
			Map<String, Object> entryValueMap = (Map<String, Object>)value;
			
			Set<Map.Entry<String, Object>> subEntryList = entryValueMap.entrySet();
			for (Map.Entry<String, Object> subEntry : subEntryList) {
				String subKey = parentKey + "." + subEntry.getKey();
				setSubCache(profixKey, subKey, keys, subEntry.getValue());
			}
			
		}else{
			keys.add(parentKey);
			setCache(profixKey + "." + parentKey, value);
		}
	}
	
	/**
	 * 解析为分页列表
	 * @param response
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected List<?> doAnalysisForList(String response) {
		// Returned even when data is missing or an empty list, in which case it holds no rows and
		// no page info.
		PageList<Map<String, Object>> result = new PageList<Map<String,Object>>();
		
		Map<String, Object> responseMap = toResult(response);
		Object data = responseMap.get("data");
		if (data instanceof Map) {
			doAnalysisForData(result, data);
		} else if (data instanceof List && BeanUtils.isNotEmpty(data)) {
			List<Map<String, Object>> dataList = (List<Map<String, Object>>) data;
			// Only the first element of a list-shaped data is read; later elements are ignored.
			doAnalysisForData(result, dataList.get(0));
		}
		
		return result;
	}

	/**
	 * Copies dataResult rows into result and, when page info exists, sets its PageResult; data
	 * must be a map, which both callers ensure.
	 */
	@SuppressWarnings("unchecked")
	private void doAnalysisForData(PageList<Map<String, Object>> result, Object data) {
		List<Map<String, Object>> dataResult = (List<Map<String, Object>>) ((Map<String, Object>) data).get("dataResult");
		Map<String, Object> pageResultMap = null;
		Object pageResult = ((Map<String, Object>) data).get("pageResult");
		// pageResult may come as a map or as a list; for a list only its first map is used, and
		// anything else leaves paging unset.
		if (pageResult instanceof Map) {
			pageResultMap = (Map<String, Object>)pageResult;
		} else if (pageResult instanceof List && BeanUtils.isNotEmpty(pageResult)) {
			pageResultMap = ((List<Map<String, Object>>)pageResult).get(0);
		}

		if (BeanUtils.isNotEmpty(dataResult)) {
			result.addAll(dataResult);
		}

		if (BeanUtils.isNotEmpty(pageResultMap)) {
			// Example: pageResult {"page":2,"limit":10,"totalCount":35} becomes PageResult(2, 10,
			// 35).
			Integer pageNo = MapUtil.getInteger(pageResultMap, "page");
			int limit = MapUtil.getInteger(pageResultMap, "limit");
			int totalCount = MapUtil.getInteger(pageResultMap, "totalCount");
			PageResult page = new PageResult(pageNo, limit, totalCount);
			result.setPageResult(page);
		}
	}
	
	/**
	 * 获取对象
	 * @param response
	 * @return
	 */
	@Override
	protected Object doAnalysisForObject(String response) {
		Map<String, Object> result = toResult(response);
		return result.get("data");
	}
	
	/**
	 * 解析成 返回的结果 Map
	 * @param response
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> toResult(String response) {
		// The reply is parsed into a map by toMapRecursion and only its "return" entry is kept.
		Map<String, Object> returnMap = JacksonUtil.toMapRecursion(response);
		Map<String, Object> result = (Map<String, Object>) returnMap.get("return");
		return result;
	}
	
	/**
	 * 获取流程变量
	 * @param response
	 * @return
	 */
	protected Map<String, Object> toVariables(String response) {
		// Convenience overload: parses the raw reply first, then extracts its variables.
		Map<String, Object> result = toResult(response);
		return toVariables(result);
	}
	
	/**
	 * 获取流程变量
	 * @param result
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> toVariables(Map<String, Object> result) {
		// getOrDefault covers an absent key and the instanceof check covers a null or non-map
		// value; both end in an empty map, e.g. "variables":[1] gives {}.
		Object varObject = result.getOrDefault("variables", new HashMap<String, Object>());
		Map<String, Object> variables = new HashMap<String, Object>();
		if (varObject instanceof Map) {
			variables = (Map<String, Object>)varObject;
		}
		
		return variables;
	}

}
