/*
 * Gives access to the J2Cache channel and reads the cache switch, which is false when unset or
 * when no Spring context is held.
 */
package com.lc.ibps.base.framework.utils;

import com.lc.ibps.base.core.util.AppUtil;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.J2Cache;

/**
 * J2Cache工具类
 */
public class J2CacheUtil {

	public static CacheChannel getChannel() {
		return J2Cache.getChannel();
	}

	/**
	 * 是否开启缓存(j2cache.open)
	 */
	public static boolean isCaching() {
		return AppUtil.getProperty("j2cache.open", Boolean.class, false);
	}
}
