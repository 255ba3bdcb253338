/*
 * Reads JSON responses whose body carries state, cause, data and variables, and turns them into a
 * success flag, an error text, a list or an object. Success means the integer state equals the
 * SUCCESS code. For storage the whole parsed map is cached under prefix.root, variables entries
 * are merged into the top level, nested maps are flattened into dotted keys each cached on its
 * own, and the set of keys written is cached last under prefix.keys. Lists come from data, wrapped
 * as a PageList when data also holds pageResult.
 */
package com.lc.ibps.base.framework.response.parser;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述 IBPS外部服务解析器
 * 	接口目前是简单的返回JSON格式
 * 返回的JSON格式为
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
public class IbpsResponseParser extends AbstractResponseParser {
	
	private static final Logger logger = LoggerFactory.getLogger(IbpsResponseParser.class);
	
	/**
	 * 获取服务的名称
	 * 
	 * @return
	 */
	@Override
	public String getName(){
		return I18nUtil.getMessage("com.lc.ibps.base.framework.response.parser.IbpsResponseParser.getName");	
	}
	
	/**
	 * 判断返回是否成功
	 * @param response
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean isSuccess(String response){
		Map<String, Object> result = JacksonUtil.getDTO(response, Map.class);
		Integer state= (Integer)result.get("state");
		return (state == StateEnum.SUCCESS.getCode());
	}
	
	/**
	 * 获取失败原因
	 * @param response
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String getCause(String response){
		Map<String, Object> result = JacksonUtil.getDTO(response, Map.class);
		return (String)result.get("cause");
	}
	
	/**
	 * 返回的对象直接存储到缓存
	 * @param response
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void doAnalysisForStorage(String profixKey, String response) {
		Map<String, Object> result = JacksonUtil.getDTO(response, Map.class);
		Set<String> keys = new HashSet<String>();
		keys.add("root");
		// The parsed map goes under prefix.root before variables are merged in and removed.
		setCache(profixKey + "." + "root", result);
		
		// A missing or null variables entry becomes an empty map; merged entries overwrite
		// top-level keys of the same name, e.g. a variable named state replaces the response
		// state.
		Map<String, Object> variables = (Map<String, Object>)Objects.requireNonNullElse(result.get("variables"), new HashMap<>());
		result.putAll(variables);
		result.remove("variables");
		
		Set<Map.Entry<String, Object>> entryList = result.entrySet();
		// Example with prefix p and response
		// {"state":200,"data":{"id":1},"variables":{"x":{"y":2}}}: keys becomes root, state,
		// data.id and x.y, with values written to p.state, p.data.id and p.x.y.
		for (Map.Entry<String, Object> entry : entryList) {
			setSubCache(profixKey, entry.getKey(), keys, entry.getValue());
		}
		
		if(logger.isDebugEnabled()){
			logger.debug("Caching keys => {}", keys);
		}
		
		// Written last so the key set lists every key the loop cached.
		setCache(profixKey + "." + "keys", keys);
	}

	// 递归展开嵌套的 Map，以点号拼接的键逐个写入缓存并记录键名
	@SuppressWarnings("unchecked")
	private void setSubCache(String profixKey, String parentKey,Set<String> keys,Object value) {
		// Only maps are descended into; lists and scalars are leaves, and a nested empty map adds
		// no key at all.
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
	 * 解析为列表，含分页信息时返回分页列表
	 * @param response
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected List<?> doAnalysisForList(String response) {
		List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
		
		Map<String, Object> responseMap = JacksonUtil.getDTO(response, Map.class);
		Object data = responseMap.get("data");
		if(data instanceof Map){
			// A map-shaped data is read as dataResult rows plus optional pageResult; either may be
			// absent.
			List<Map<String, Object>> dataResult = (List<Map<String, Object>>)((Map<String, Object>)data).get("dataResult");
			Map<String, Object> pageResultMap = (Map<String, Object>) ((Map<String, Object>)data).get("pageResult");
			
			if(BeanUtils.isNotEmpty(dataResult)){
				result.addAll(dataResult);
			}
			
			// With paging data, e.g. page 2, limit 10, totalCount 35, the rows are rewrapped in a
			// PageList carrying PageResult(2, 10, 35); otherwise a plain ArrayList is returned.
			if(BeanUtils.isNotEmpty(pageResultMap)){
				Integer pageNo = MapUtil.getInteger(pageResultMap, "page");
				int limit = MapUtil.getInteger(pageResultMap, "limit");
				int totalCount = MapUtil.getInteger(pageResultMap, "totalCount");
				PageResult page = new PageResult(pageNo, limit, totalCount);
				result = new PageList<Map<String,Object>>(result, page);
			}
		}else if(data instanceof List){
			// A list-shaped data is taken as the rows themselves; any other data type gives an
			// empty list.
			result.addAll((List<Map<String, Object>>) data);
		}
		
		return result;
	}
	
	/**
	 * 获取对象
	 * @param response
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected Object doAnalysisForObject(String response) {
		Map<String, Object> result = JacksonUtil.getDTO(response, Map.class);
		// May be a map, a list or null, depending on the response's data entry.
		return result.get("data");
	}

}
