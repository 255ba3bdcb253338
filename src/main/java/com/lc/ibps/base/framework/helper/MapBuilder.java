/*
 * A HashMap of String keys to Object values with no added behaviour.
 */
package com.lc.ibps.base.framework.helper;

import java.util.HashMap;

/**
 * 查询参数的Map
 */
public class MapBuilder extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
