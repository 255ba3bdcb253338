/*
 * Supplies the concurrent collection manager with maps of String to Long that are held in Redis
 * through a Redisson client instead of in local memory. createMap first asserts that a client is
 * present, then builds the key from the application name, a fixed prefix and the collection name,
 * and returns the map Redisson gives for that key. The client comes either from optional Spring
 * injection or from the two-argument constructor.
 */
package com.lc.ibps.base.framework.validation.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.validation.AbstractConcurrentCollectionManager;

import java.util.Map;

import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * <pre>
 * 描述：基于Redisson的集合管理
 * </pre>
 */
public class RedissonCollectionManager extends AbstractConcurrentCollectionManager {
	private static String SET_PREFIX = "map";
	
	/**
	 * Because injection is optional, the bean can be created without a client; the failure then
	 * surfaces as an assertion error on the first createMap call, not at startup.
	 */
	@Autowired(required = false)
	private RedissonClient redissonClient;
	
	public RedissonCollectionManager(String standardCollectionKey) {
		super(standardCollectionKey);
	}
	
	public RedissonCollectionManager(String standardCollectionKey, RedissonClient redissonClient) {
		super(standardCollectionKey);
		this.redissonClient = redissonClient;
	}

	@Override
	public Map<String, Long> createMap(String standardCollectionKey) {
		Assert.notNull(this.redissonClient, 
				StateEnum.ERROR_PROPERTY_REDISSONCLIENT_REQUIRED.getText(), 
				StateEnum.ERROR_PROPERTY_REDISSONCLIENT_REQUIRED.getCode());
		
		Map<String, Long> map = this.redissonClient.getMap(resolveKey(standardCollectionKey));
		Assert.notNull(map,
				StateEnum.ERROR_RETURN_VALUE_MAP_REQUIRED.getText(), 
				StateEnum.ERROR_RETURN_VALUE_MAP_REQUIRED.getCode());
		
		return map;
	}
	
	private String resolveKey(String collectionName) {
		Assert.notNull(collectionName,
				StateEnum.ERROR_PROPERTY_NAME_REQUIRED.getText(),
				StateEnum.ERROR_PROPERTY_NAME_REQUIRED.getCode());
		
		// For an application named "app" and collection "users" the key is "app:map:users", so
		// equal names in different applications never share a map.
		return String.join(":", AppUtil.getApplicationName(), SET_PREFIX, collectionName);
	}
}
