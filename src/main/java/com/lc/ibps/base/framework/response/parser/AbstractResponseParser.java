/*
 * Implements the shared half of a response parser: each public analysis method first checks its
 * input, then hands a non-blank response to the matching abstract hook a subclass supplies. Parsed
 * values reach the J2Cache channel through setCache, which writes into the "default" region and
 * does nothing while caching is off.
 */
package com.lc.ibps.base.framework.response.parser;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.response.parser.IResponseParser;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.util.List;

import net.oschina.j2cache.CacheChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述 响应解析
 * 
 */
public abstract class AbstractResponseParser implements IResponseParser {
	
	private static final Logger logger = LoggerFactory.getLogger(AbstractResponseParser.class);

	/**
	 *  获取缓存管理对象。
	 * @return
	 */
	protected CacheChannel getCache() {
		return J2CacheUtil.getChannel();
	}
	
	/**
	 * 解析返回值并存储到缓存
	 * @param profixKey
	 * @param response
	 */
	@Override
	public void analysisForStorage(String profixKey, String response) {
		// Every cache key a subclass builds starts with this prefix, so a blank one is refused
		// with an exception before any parsing.
		if(StringUtil.isBlank(profixKey))
			throw new BaseException(StateEnum.ERROR_PARAMETER_PROFIXKEY_REQURIED.getCode(), StateEnum.ERROR_PARAMETER_PROFIXKEY_REQURIED.getText());
		
		if(StringUtil.isNotBlank(response)){
			doAnalysisForStorage(profixKey, response);
		}else{
			// Blank response: nothing is parsed or cached, only a warning is logged.
			logger.warn("Response is null.");
		}
	}
	
	protected abstract void doAnalysisForStorage(String profixKey, String response);
	
	protected void setCache(String key, Object value){
		// Subclasses may call this unconditionally; with caching disabled the value is simply
		// dropped.
		if(J2CacheUtil.isCaching()){
			if(logger.isDebugEnabled()){
				logger.debug("Response parser write key={}, value={} to cache.", key, value);
			}
			getCache().set("default", key, value);
		}
	}
	
	
	/**
	 * 解析返回值为列表
	 * @param response
	 * @return
	 */
	@Override
	public List<?> analysisForList(String response){
		if(StringUtil.isNotBlank(response)){
			return doAnalysisForList(response);
		}else{
			logger.warn("Response is null.");
		}
		// Blank input yields null, not an empty list, here and likewise in analysisForObject.
		return null;
	}
	
	protected abstract List<?> doAnalysisForList(String response);
	
	/**
	 * 
	 * 获取对象
	 *
	 * @return
	 */
	@Override
	public Object analysisForObject(String response){
		if(StringUtil.isNotBlank(response)){
			return doAnalysisForObject(response);
		}else{
			logger.warn("Response is null.");
		}
		return null;
	}
	
	protected abstract Object doAnalysisForObject(String response);
	
}
