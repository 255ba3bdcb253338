/*
 * Builds Elasticsearch query bodies as Jackson trees, posts them to the _search endpoint of an
 * index and maps each hit's _source back into a PO class. createFieldAttributeSetting reflects
 * over the class and its superclasses to map each index column to a property name, and search uses
 * that map to keep only known columns before Jackson converts them. Calls without a Page ask for
 * at most MAX_SIZE hits and return a plain list; paged calls set from and size from the Page and
 * return a PageList carrying the total hit count. Any HTTP status other than 200 or any I/O
 * failure surfaces as IllegalStateException.
 */
package com.lc.ibps.base.framework.repository;

import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 作用:基于Elasticsearch REST接口的检索(elasticsearch.url)
 * 字段在索引中的列名为属性名的下划线形式加"_"，如 parentId -> parent_id_
 * 索引类型已不再用于地址(Elasticsearch 7起取消了类型)
 */
@Repository
public class IbpsElasticsearchRepository {

	/**
	 * Size sent when no Page is given, so such calls return at most 10000 hits.
	 */
	private static final int MAX_SIZE = 10000;

	/**
	 * With unknown properties allowed, convertValue skips attributes the PO class cannot bind
	 * instead of failing the whole search.
	 */
	private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * One client is shared by all requests made through this repository.
	 */
	private final HttpClient httpClient = HttpClient.newHttpClient();

	/**
	 * 创建字段属性设置，列名 -> 属性名
	 */
	public Map<String, String> createFieldAttributeSetting(Class<?> poClass) {
		Map<String, String> setting = new LinkedHashMap<String, String>();
		// Walks from the class up through its superclasses and stops before Object, so inherited
		// fields get columns too.
		for (Class<?> c = poClass; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					// putIfAbsent keeps the first field seen for a column, so a subclass field
					// wins over a superclass field of the same name.
					setting.putIfAbsent(toColumn(field.getName()), field.getName());
				}
			}
		}
		return setting;
	}

	/**
	 * 创建主键字段属性设置，列名 -> 属性名
	 */
	public Map<String, String> createIdFieldAttributeSetting(Class<?> poClass) {
		Map<String, String> setting = new LinkedHashMap<String, String>();
		createFieldAttributeSetting(poClass).forEach((column, field) -> {
			// Only a property named exactly id qualifies, so the result holds at most one entry,
			// the column id_.
			if ("id".equals(field)) {
				setting.put(column, field);
			}
		});
		return setting;
	}

	public <P> List<P> findAll(String index, String type, Class<P> poClass, Map<String, String> fieldAttributeSetting, String sqlKey, boolean isNeedKeyword) {
		// match_all with size 10000 returns up to that many documents in Elasticsearch's default
		// order.
		ObjectNode body = mapper.createObjectNode().put("size", MAX_SIZE);
		body.putObject("query").putObject("match_all");
		return search(index, body, poClass, fieldAttributeSetting, null);
	}

	public <P> List<P> findPaged(String index, String type, Page page, Class<P> poClass, Map<String, String> fieldAttributeSetting, String sqlKey, boolean isNeedKeyword) {
		ObjectNode body = mapper.createObjectNode();
		// No size is set here: with a non-null page search supplies from and size, and with a null
		// page Elasticsearch's default hit count applies.
		body.putObject("query").putObject("match_all");
		return search(index, body, poClass, fieldAttributeSetting, page);
	}

	public <P, PK> List<P> findByIds(String index, String type, List<PK> ids, Class<P> poClass, Map<String, String> fieldAttributeSetting, String sqlKey, boolean isNeedKeyword) {
		// Falls back to the column id_ when the PO class has no id property.
		String idColumn = createIdFieldAttributeSetting(poClass).keySet().stream().findFirst().orElse("id_");
		ObjectNode body = mapper.createObjectNode().put("size", MAX_SIZE);
		// The keyword suffix is chosen from the first id only, e.g. String ids a and b with
		// isNeedKeyword give id_.keyword; an empty list gives the plain column and an empty terms
		// array.
		ArrayNode values = body.putObject("query").putObject("terms").putArray(toTermField(idColumn, ids.isEmpty() ? null : ids.get(0), isNeedKeyword));
		// Each id is serialised by Jackson into the terms array as it stands.
		ids.forEach(id -> values.addPOJO(id));
		return search(index, body, poClass, fieldAttributeSetting, null);
	}

	public <P> List<P> query(String index, String type, QueryFilter queryFilter, Class<P> poClass, Map<String, String> fieldAttributeSetting, String sqlKey, boolean isNeedKeyword) {
		ObjectNode body = mapper.createObjectNode().put("size", MAX_SIZE);
		ArrayNode filters = body.putObject("query").putObject("bool").putArray("filter");
		for (QueryFilter.Condition condition : queryFilter.getConditions()) {
			// A set real value takes precedence, e.g. value A with real value 7 filters on 7, and
			// the keyword suffix is then skipped because 7 is not a String.
			Object value = condition.getRealValue() == null ? condition.getValue() : condition.getRealValue();
			// The field is used as given, not converted through toColumn, so it must already be
			// the index column name; all filter clauses must match a document.
			filters.addObject().putObject("term").putPOJO(toTermField(condition.getField(), value, isNeedKeyword), value);
		}
		// A filter without a page is unpaged and capped at MAX_SIZE hits.
		return search(index, body, poClass, fieldAttributeSetting, queryFilter.getPage());
	}

	private String toColumn(String fieldName) {
		// For example createTime becomes create_time_.
		return StrUtil.toUnderlineCase(fieldName) + "_";
	}

	/**
	 * 文本列的精确匹配使用 column.keyword
	 */
	private String toTermField(String column, Object value, boolean isNeedKeyword) {
		// Only String values get the suffix, and only when isNeedKeyword is set; numbers and other
		// values use the column itself.
		return isNeedKeyword && value instanceof String ? column + ".keyword" : column;
	}

	private <P> List<P> search(String index, ObjectNode body, Class<P> poClass, Map<String, String> fieldAttributeSetting, Page page) {
		if (page != null) {
			// put replaces any size set earlier; e.g. pageNo 3 and pageSize 20 give from 40 and
			// size 20, and track_total_hits makes the total an exact count rather than a capped
			// one.
			body.put("from", (page.getPageNo() - 1) * page.getPageSize()).put("size", page.getPageSize()).put("track_total_hits", true);
		}
		// path never returns null, so a response without hits simply yields an empty result.
		JsonNode hits = post("/" + index + "/_search", body).path("hits");
		List<P> datas = new ArrayList<P>();
		for (JsonNode hit : hits.path("hits")) {
			Map<String, Object> attributes = new HashMap<String, Object>();
			hit.path("_source").fields().forEachRemaining(column -> {
				// Columns absent from the setting are dropped, so only mapped properties reach the
				// PO.
				String field = fieldAttributeSetting.get(column.getKey());
				if (field != null) {
					attributes.put(field, column.getValue());
				}
			});
			datas.add(mapper.convertValue(attributes, poClass));
		}
		if (page == null) {
			return datas;
		}
		// The total comes from hits.total.value; asInt gives 0 when it is missing.
		return new PageList<P>(datas, new PageResult(page.getPageNo(), page.getPageSize(), hits.path("total").path("value").asInt()));
	}

	private JsonNode post(String path, JsonNode body) {
		String url = AppUtil.getProperty("elasticsearch.url", String.class, "http://localhost:9200");
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(url + path)).header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(mapper.writeValueAsString(body))).build();
			HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
			// Any status other than 200 becomes an IllegalStateException carrying the response
			// body.
			if (response.statusCode() != 200) {
				throw new IllegalStateException("Elasticsearch " + path + " answered " + response.statusCode() + ": " + response.body());
			}
			return mapper.readTree(response.body());
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag before wrapping, so callers can still see that the
			// thread was interrupted.
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
