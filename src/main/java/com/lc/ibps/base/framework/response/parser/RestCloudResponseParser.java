package com.lc.ibps.base.framework.response.parser;

import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述 REST远程服务的返回值解析。
 * REST JSON返回值，接口目前是简单的返回JSON格式
 * 返回的JSON格式为
 *	1、成功（返回对象）
 *		{
 *			"errcode": 0,//0或缺省:成功,其他:失败
 *			"msg": "message",
 *			"result": {}
 *	    }
 *	errcode 为 0 或不存在时视为成功。
 *	2、失败（返回对象）
 *		{
 *			"errcode": 1,
 *			"msg": "message",
 *			"result": {}
 *	    }
 *	errcode 为其他值时视为失败。
 * 
 */
public class RestCloudResponseParser extends AbstractResponseParser {

	/**
	 * 获取服务的名称
	 * 
	 * @return
	 */
	@Override
	public String getName(){
		return I18nUtil.getMessage("com.lc.ibps.base.framework.response.parser.RestCloudResponseParser.getName");	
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
		Integer errcode= (Integer)result.get("errcode");
		// A missing errcode counts as success. Any value other than 0 is failure.
		return (null == errcode || errcode == 0);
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
		// The failure cause comes from "msg", not "cause".
		return (String)result.get("msg");
	}
	
	/**
	 * 不存储到缓存
	 * @param response
	 */
	@Override
	protected void doAnalysisForStorage(String profixKey, String response) {
		
	}
	
	
	
	/**
	 * 解析为列表
	 * @param response
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected List<?> doAnalysisForList(String response) {
		List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
		
		Map<String, Object> responseMap = JacksonUtil.getDTO(response, Map.class);
		Object data = responseMap.get("result");
		
		// Only a list under "result" is returned. A map or any other value gives an empty list,
		// never null.
		if(!(data instanceof Map) && data instanceof List){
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
		// The "result" node is returned without checking errcode.
		return result.get("result");
	}

}
