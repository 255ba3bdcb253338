/*
 * Tests three response parsers: success detection, failure causes, object and paged-list parsing,
 * blank input, and writing a parsed answer into J2Cache. The Ibps parser reads a "state" field,
 * the webservice parser reads an answer wrapped in "return", and the RestCloud parser reads
 * "errcode", "msg" and "result". Only the storage test starts a Spring context; it then reads
 * every stored key back through the "default" J2Cache region.
 */
package com.lc.ibps.base.framework.response.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

class ResponseParserTest {

	/**
	 * The cast means the check fails with a ClassCastException unless the parser returned a
	 * PageList. The row count comes from the list size, and page, limit and total come from its
	 * PageResult.
	 */
	static void assertPage(List<?> list, int rows, int page, int limit, int total) {
		PageResult pageResult = ((PageList<?>) list).getPageResult();
		assertEquals(rows, list.size());
		assertEquals(page, pageResult.getPage());
		assertEquals(limit, pageResult.getLimit());
		assertEquals(total, pageResult.getTotalCount());
	}

	@Test
	void ibpsAnswerIsReadAsAPageList() {
		IbpsResponseParser parser = new IbpsResponseParser();
		// Two rows but totalCount 5, so the parsed list holds only the rows sent while the total
		// is taken from pageResult, giving assertPage(list, 2, 1, 2, 5).
		String response = "{\"state\":200,\"data\":{\"dataResult\":[{\"id\":\"1\"},{\"id\":\"2\"}],\"pageResult\":{\"page\":1,\"limit\":2,\"totalCount\":5}}}";
		assertTrue(parser.isSuccess(response));
		List<?> list = parser.analysisForList(response);
		assertPage(list, 2, 1, 2, 5);
		// Each row comes back as a plain map keyed by the JSON field names.
		assertEquals("2", ((Map<?, ?>) list.get(1)).get("id"));
	}

	@Nested
	class Answers {
		@Test
		void failureGivesItsCause() {
			IbpsResponseParser parser = new IbpsResponseParser();
			// State 500 marks the answer as failed, and the cause text is returned as given.
			String response = "{\"state\":500,\"cause\":\"服务异常\",\"data\":{\"x\":1}}";
			assertFalse(parser.isSuccess(response));
			assertEquals("服务异常", parser.getCause(response));
			// The data map is still parsed even though the state marks a failure.
			assertEquals(Map.of("x", 1), parser.analysisForObject(response));
			assertEquals("IBPS服务返回值解析", parser.getName());
		}

		@Test
		void webserviceReturnHoldsAJsonString() {
			IbpsWebserviceResponseParser parser = new IbpsWebserviceResponseParser();
			// This answer uses a string state "200", a string page "3" and a one-element array for
			// pageResult. assertPage still expects page 3 as an int, so the parser accepts all
			// three shapes.
			String answer = "{\"state\":\"200\",\"cause\":\"\",\"data\":[{\"dataResult\":[{\"id\":\"7\"}],\"pageResult\":[{\"page\":\"3\",\"limit\":1,\"totalCount\":9}]}]}";
			// quote escapes the inner quotes, so "return" carries the answer as a JSON string
			// rather than as a nested object.
			String response = "{\"return\":" + quote(answer) + "}";
			assertTrue(parser.isSuccess(response));
			assertPage(parser.analysisForList(response), 1, 3, 1, 9);
			// A numeric state of 500 inside the quoted answer also counts as a failure.
			assertFalse(parser.isSuccess("{\"return\":" + quote("{\"state\":500,\"cause\":\"坏了\"}") + "}"));
		}

		@Test
		void restCloudSucceedsWithoutOrWithZeroErrcode() {
			RestCloudResponseParser parser = new RestCloudResponseParser();
			// A missing errcode counts as success, and so does errcode 0. Errcode 1 fails, and its
			// msg is used as the cause.
			assertTrue(parser.isSuccess("{\"msg\":\"ok\",\"result\":{}}"));
			assertTrue(parser.isSuccess("{\"errcode\":0}"));
			String failure = "{\"errcode\":1,\"msg\":\"拒绝\",\"result\":[]}";
			assertFalse(parser.isSuccess(failure));
			assertEquals("拒绝", parser.getCause(failure));
			assertEquals(List.of(Map.of("a", 1), Map.of("a", 2)), parser.analysisForList("{\"result\":[{\"a\":1},{\"a\":2}]}"));
			// When "result" is an object rather than an array, the list comes back empty rather
			// than null.
			assertEquals(List.of(), parser.analysisForList("{\"result\":{\"a\":1}}"));
		}

		@Test
		void blankAnswerGivesNullAndBlankPrefixIsRefused() {
			IbpsResponseParser parser = new IbpsResponseParser();
			// Blank or null input gives null instead of an exception.
			assertNull(parser.analysisForList(" "));
			assertNull(parser.analysisForObject(null));
			// A blank prefix is refused with its own state code before the JSON body is looked at.
			BaseException e = assertThrows(BaseException.class, () -> parser.analysisForStorage(" ", "{}"));
			assertEquals(StateEnum.ERROR_PARAMETER_PROFIXKEY_REQURIED.getCode(), e.getState());
		}

		/**
		 * Only double quotes are escaped. The test strings contain no backslashes, which would
		 * otherwise need escaping too.
		 */
		String quote(String json) {
			return "\"" + json.replace("\"", "\\\"") + "\"";
		}
	}

	@Test
	void storageWritesEveryKeyToJ2Cache() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			// addFirst puts j2cache.open=true ahead of every other property source. Beans are
			// registered before refresh, which is when the context starts them.
			context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of("j2cache.open", "true")));
			context.register(AppUtil.class);
			context.refresh();

			// Under the prefix "order", the parser stores the whole parsed answer as "root" and
			// each top-level field by name. Nested data is stored as a dotted path such as
			// "data.a.b", and each entry of "variables" is stored at the top level without a
			// "variables." prefix.
			new IbpsResponseParser().analysisForStorage("order", "{\"state\":200,\"data\":{\"a\":{\"b\":\"deep\"}},\"variables\":{\"v\":\"merged\"}}");

			assertEquals(200, ((Map<?, ?>) cached("order.root")).get("state"));
			// The key set lists only leaf paths plus "root". Neither "data", "data.a" nor
			// "variables" appear in it.
			assertEquals(Set.of("root", "state", "data.a.b", "v"), cached("order.keys"));
			assertEquals("deep", cached("order.data.a.b"));
			assertEquals("merged", cached("order.v"));

			// Null variables add no keys.
			new IbpsResponseParser().analysisForStorage("nulled", "{\"state\":200,\"variables\":null}");
			assertEquals(Set.of("root", "state"), cached("nulled.keys"));
			// Variables given as a list also add no keys. The webservice parser here also accepts
			// "return" as a JSON object instead of a string.
			new IbpsWebserviceResponseParser().analysisForStorage("listed", "{\"return\":{\"state\":200,\"variables\":[1]}}");
			assertEquals(Set.of("root", "state"), cached("listed.keys"));
		}
	}

	/**
	 * Reads from the region named "default", which is where the assertions above expect each key.
	 */
	static Object cached(String key) {
		return J2CacheUtil.getChannel().get("default", key).getValue();
	}
}
