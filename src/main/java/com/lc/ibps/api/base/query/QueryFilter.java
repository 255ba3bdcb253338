/*
 * Collects query conditions in insertion order together with an optional Page.
 * IbpsElasticsearchRepository.query turns each condition into a term filter, preferring the real
 * value when it is set, and passes the page on to its search.
 */
package com.lc.ibps.api.base.query;

import com.lc.ibps.api.base.page.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询过滤器：查询条件与分页
 */
public class QueryFilter {

	/**
	 * getConditions returns this list itself, not a copy, so callers can add to or clear it
	 * directly.
	 */
	private final List<Condition> conditions = new ArrayList<Condition>();

	/**
	 * Null by default; a null page makes the Elasticsearch query unpaged.
	 */
	private Page page;

	/**
	 * 添加带实际值的查询条件
	 *
	 * @param field 字段
	 * @param value 值
	 * @param realValue 实际值
	 * @param op 操作符
	 */
	public void addFilterWithRealValue(String field, Object value, Object realValue, QueryOP op) {
		conditions.add(new Condition(field, value, realValue, op));
	}

	public List<Condition> getConditions() {
		return conditions;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	/**
	 * 单个查询条件
	 */
	public static class Condition {
		private final String field;
		private final Object value;
		private final Object realValue;
		private final QueryOP op;

		public Condition(String field, Object value, Object realValue, QueryOP op) {
			this.field = field;
			this.value = value;
			this.realValue = realValue;
			this.op = op;
		}

		public String getField() {
			return field;
		}

		public Object getValue() {
			return value;
		}

		public Object getRealValue() {
			return realValue;
		}

		public QueryOP getOp() {
			return op;
		}
	}
}
