/*
 * Starts a single-node OpenSearch on a free local port and indexes three node documents over HTTP.
 * It then builds a Spring context so that AppUtil, the Elasticsearch repository and the query
 * filter service are available to AbstractRepository. Each test uses a fresh NodeRepository over
 * its in-memory dao. Reads go to that dao by default, through the J2Cache layer when the cache
 * switches are on, and to the index when elasticsearch.open is set. The switches are flipped per
 * test through a shared live property map.
 */
package com.lc.ibps.base.framework.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.IQueryFilterCreateService;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.base.framework.query.DefaultQueryFilterCreateService;
import com.lc.ibps.base.framework.repository.NodeRepository.Node;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.codelibs.opensearch.runner.OpenSearchRunner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

class AbstractRepositoryTest {

	/**
	 * The same map object is the context's first property source, so edits made before each test
	 * are seen without refreshing the context.
	 */
	static final Map<String, Object> PROPERTIES = new HashMap<>();
	static OpenSearchRunner runner;
	static AnnotationConfigApplicationContext context;
	static String url;

	NodeRepository repository;

	@BeforeAll
	static void start() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port, and closing the socket releases it for
		// OpenSearch.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		url = "http://127.0.0.1:" + port;
		runner = new OpenSearchRunner();
		runner.onBuild((number, settings) -> settings.put("http.port", port).put("network.host", "127.0.0.1").put("discovery.type", "single-node"))
				.build(OpenSearchRunner.newConfigs().basePath("target/opensearch").numOfNode(1).disableESLogger());
		// Waits for the cluster to be usable before the documents are indexed.
		runner.ensureYellow();
		for (String doc : new String[] { "{\"id_\":\"1\",\"name_\":\"Alpha\",\"depth_\":1}", "{\"id_\":\"2\",\"name_\":\"Beta\",\"parent_id_\":\"1\",\"depth_\":2}",
				"{\"id_\":\"3\",\"name_\":\"Gamma\",\"parent_id_\":\"2\",\"depth_\":3}" }) {
			// charAt(8) is the single-character id inside each JSON string, as in {"id_":"1"…
			// where index 8 is 1, so this only works for one-digit ids. refresh=true makes each
			// document searchable at once.
			HttpRequest request = HttpRequest.newBuilder(URI.create(url + "/node/_doc/" + doc.charAt(8) + "?refresh=true")).header("Content-Type", "application/json")
					.PUT(HttpRequest.BodyPublishers.ofString(doc)).build();
			// 201 means each document was newly created.
			assertEquals(201, HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).statusCode());
		}
		context = new AnnotationConfigApplicationContext();
		// addFirst makes these values win over any other property source.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", PROPERTIES));
		context.register(AppUtil.class, IbpsElasticsearchRepository.class, DefaultQueryFilterCreateService.class);
		context.refresh();
	}

	@AfterAll
	static void stop() throws Exception {
		// The context is closed before the search node, and clean then removes the node's data
		// under target/opensearch.
		context.close();
		runner.close();
		runner.clean();
	}

	@BeforeEach
	void reset() {
		// Clearing the map drops switches set by a previous nested test; only the index URL is put
		// back.
		PROPERTIES.clear();
		PROPERTIES.put("elasticsearch.url", url);
		// Empties the cache region named after Node, so no test sees another test's cached rows.
		J2CacheUtil.getChannel().clear(Node.class.getName());
		// A new repository also brings a new dao, so its call counters start at zero.
		repository = new NodeRepository();
	}

	static QueryFilter byName(String name) {
		QueryFilter filter = AppUtil.getBean(IQueryFilterCreateService.class).createDefaultFilter();
		// The condition is an equality match on name_, using the given name as its value.
		filter.addFilterWithRealValue("name_", name, name, QueryOP.EQUAL);
		return filter;
	}

	static List<String> names(List<Node> nodes) {
		return nodes.stream().map(n -> n.name).collect(Collectors.toList());
	}

	static void assertPage(List<Node> nodes, int page, int limit, int total) {
		// The cast fails unless the repository returned a PageList.
		PageResult result = ((PageList<Node>) nodes).getPageResult();
		assertEquals(List.of(page, limit, total), List.of(result.getPage(), result.getLimit(), result.getTotalCount()));
	}

	@Test
	void readsGoToTheDao() {
		assertEquals("Alpha", repository.get("1").name);
		assertEquals(List.of("Beta"), names(repository.query(byName("Beta"))));
		// With every switch off, all three reads are answered by the dao.
		assertEquals(3, repository.countAll());
	}

	@Nested
	class Caching {
		@BeforeEach
		void open() {
			// JUnit runs the outer reset first, so these two switches are added to the freshly
			// cleared map.
			PROPERTIES.put("j2cache.open", "true");
			PROPERTIES.put("j2cache.list.open", "true");
		}

		@Test
		void secondGetIsACopyFromTheCache() {
			Node first = repository.get("1");
			Node second = repository.get("1");
			// Only the first get reached the dao. The second was answered from the cache with a
			// copy distinct from both the first result and the stored row.
			assertEquals(1, repository.dao.gets);
			assertNotSame(first, second);
			assertNotSame(repository.dao.rows.get("1"), second);
			assertEquals("Alpha", second.name);
			// Skipping the cache sends the read to the dao again, raising the count to 2; the flag
			// is then removed.
			repository.setSkipCache();
			repository.get("1");
			repository.removeSkipCache();
			assertEquals(2, repository.dao.gets);
		}

		@Test
		void idOnlyAnswersBecomeWholeObjectsAndKeepThePage() {
			// With caching on, the dao's id-only rows come back as full nodes carrying names. The
			// page data stays page 1, limit 2 and total 3.
			List<Node> paged = repository.findPaged(new Page(1, 2));
			assertEquals(List.of("Alpha", "Beta"), names(paged));
			assertPage(paged, 1, 2, 3);
			assertEquals(List.of("Gamma"), names(repository.query(byName("Gamma"))));
		}

		@Test
		void cacheSqlKeyIsUsedWhenGiven() {
			// With caching on, the cache key "ids" is passed to the dao instead of the origin key
			// "rows".
			assertEquals(List.of("Beta"), names(repository.findByKey("rows", "ids", "1")));
			assertEquals(List.of("Gamma"), names(repository.queryByKey("rows", "ids", byName("Gamma"))));
			// A blank cache key falls back to the origin key. That is why the recorded keys end
			// with "rows".
			assertEquals(List.of("Gamma"), names(repository.findByKey("rows", " ", "2")));
			assertEquals(List.of("ids", "ids", "rows"), repository.dao.sqlKeys);
			assertEquals(List.of("Gamma"), names(repository.queryByKey("rows", "ids", byName("Gamma"), true)));
		}
	}

	@Test
	void withoutCachingTheOriginSqlKeyIsUsed() {
		// With caching off, only the origin key reaches the dao.
		assertEquals(List.of("Beta"), names(repository.findByKey("rows", "ids", "1")));
		assertEquals(List.of("rows"), repository.dao.sqlKeys);
	}

	@Test
	void nullAnswerGivesAnEmptyPageList() {
		QueryFilter filter = byName("x");
		// The dao returns null for "none", and the repository turns that into an empty PageList.
		List<Node> nodes = repository.queryByKey("none", null, filter);
		assertTrue(nodes instanceof PageList && nodes.isEmpty());
		filter.setPage(new Page(2, 5));
		// Once a page is set on the filter, the empty result carries page 2, limit 5 and a total
		// of 0.
		assertPage(repository.queryByKey("none", null, filter), 2, 5, 0);
	}

	@Test
	void findByIdsSkipsMissingAndHonoursTheFlags() {
		// Results follow the requested order, and the missing id "9" is dropped. The internal hook
		// ran three times during this call.
		assertEquals(List.of("Gamma", "Alpha"), names(repository.findByIds(List.of("3", "9", "1"))));
		assertEquals(3, repository.internals);
		assertNull(repository.built);
		// With build set and skip set, the list goes to buildInternalList, and getInternal does
		// not run again, so internals stays 3.
		repository.setBuildInternal();
		repository.setSkipInternal();
		repository.findByIds(List.of("2"));
		repository.removeSkipInternal();
		repository.removeBuildInternal();
		assertEquals(List.of("Beta"), names(repository.built));
		assertEquals(3, repository.internals);
	}

	@Test
	void convertToTreeNestsThreeDepths() {
		// findAll returns the flat chain; the tree puts Beta under Alpha and Gamma under Beta by
		// parentId.
		List<Node> tree = repository.convertToTree(repository.findAll());
		assertEquals(List.of("Alpha"), names(tree));
		Node beta = tree.get(0).subs.get(0);
		assertEquals("Beta", beta.name);
		assertEquals(List.of("Gamma"), names(beta.subs));
	}

	@Test
	void idFieldAndAttribute() {
		// The id is named id_ as a stored column and id as a Java attribute.
		assertEquals("id_", repository.getIdField());
		assertEquals("id", repository.getIdAttribute());
	}

	@Nested
	class Elasticsearch {
		@BeforeEach
		void open() {
			// This switch sends reads to the seeded index instead of the dao.
			PROPERTIES.put("elasticsearch.open", "true");
		}

		@Test
		void readsGoToTheIndex() {
			Node beta = repository.get("2");
			// The index fields parent_id_ and depth_ fill parentId and depth, and depth arrives as
			// the Integer 2.
			assertEquals(List.of("Beta", "1", 2), List.of(beta.name, beta.parentId, beta.depth));
			// Sets are compared because the index does not fix the result order.
			assertEquals(Set.of("Alpha", "Beta", "Gamma"), Set.copyOf(names(repository.findAll())));
			List<Node> paged = repository.findPaged(new Page(1, 2));
			assertEquals(2, paged.size());
			assertPage(paged, 1, 2, 3);
			assertEquals(Set.of("Alpha", "Gamma"), Set.copyOf(names(repository.findByIds(List.of("1", "3")))));
			// Zero dao gets shows that none of these reads touched the dao.
			assertEquals(0, repository.dao.gets);
		}

		@Test
		void textColumnsUseKeywordUnlessNotNeeded() {
			assertEquals(List.of("Alpha"), names(repository.query(byName("Alpha"))));
			repository.setNonNeedKeyword();
			// Once the non-keyword flag is set, the exact "Alpha" matches nothing, while
			// lower-case "alpha" finds the row.
			assertEquals(List.of(), names(repository.query(byName("Alpha"))));
			assertEquals(List.of("Alpha"), names(repository.query(byName("alpha"))));
			repository.removeNonNeedKeyword();
			// The field settings include an entry for the parent_id_ column.
			assertNotNull(repository.createFieldAttributeSetting().get("parent_id_"));
		}
	}
}
