/*
 * Supplies the concrete pieces AbstractRepository needs for the tests. Node is a tree-capable PO,
 * and NodeDao is an in-memory dao holding a three-row chain: Alpha, Beta under Alpha, Gamma under
 * Beta. The repository hooks and the dao record their calls in plain fields, such as get counts
 * and the SQL keys received, so tests can see which path the repository took.
 */
package com.lc.ibps.base.framework.repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.domain.Domain;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.persistence.entity.TreeType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/** 调用方的部分：PO、内存中的Dao与存储子类 */
class NodeRepository extends AbstractRepository<String, NodeRepository.Node, Domain<String, NodeRepository.Node>> {

	/**
	 * Each repository owns one dao, and tests read its counters directly.
	 */
	final NodeDao dao = new NodeDao();
	/**
	 * Counts getInternal calls; starts at 0 for every new repository.
	 */
	int internals;
	/**
	 * The last list passed to buildInternalList; null until that hook runs.
	 */
	List<Node> built;

	@Override
	protected Class<Node> getPoClass() {
		return Node.class;
	}

	@Override
	protected IQueryDao<String, Node> getQueryDao() {
		return dao;
	}

	@Override
	protected void getInternal(Node po) {
		internals++;
	}

	@Override
	protected void buildInternalList(List<Node> list) {
		built = list;
	}

	public static class Node implements PO<String>, TreeType<Node> {
		private static final long serialVersionUID = 1L;
		public String id;
		public String name;
		public String parentId;
		public Integer depth;
		/**
		 * Starts empty, and addSub appends children in the order convertToTree adds them.
		 */
		public List<Node> subs = new ArrayList<>();

		public Node() {
		}

		Node(String id, String name, String parentId, Integer depth) {
			this.id = id;
			this.name = name;
			this.parentId = parentId;
			this.depth = depth;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getParentId() {
			return parentId;
		}

		@Override
		public Integer getDepth() {
			return depth;
		}

		@Override
		public void addSub(Node sub) {
			subs.add(sub);
		}
	}

	static class NodeDao implements IQueryDao<String, Node> {
		final Map<String, Node> rows = new LinkedHashMap<>();
		final List<String> sqlKeys = new ArrayList<>();
		int gets;

		NodeDao() {
			// The same three rows, with the same field values, as the documents seeded into the
			// index.
			for (Node node : new Node[] { new Node("1", "Alpha", null, 1), new Node("2", "Beta", "1", 2), new Node("3", "Gamma", "2", 3) }) {
				rows.put(node.id, node);
			}
		}

		@Override
		public Node get(String id) {
			// Counted before the lookup, so misses count as well.
			gets++;
			return rows.get(id);
		}

		@Override
		public Integer countAll() {
			return rows.size();
		}

		@Override
		public List<Node> findAll() {
			// A new list on each call, though it holds the stored Node objects themselves.
			return new ArrayList<>(rows.values());
		}

		@Override
		public List<Node> queryAll() {
			return findAll();
		}

		@Override
		public List<Node> findPaged(Page page) {
			// Page 1 of size 2 gives from = 0 and rows Alpha and Beta, with total 3. from must not
			// exceed the row count.
			int from = (page.getPageNo() - 1) * page.getPageSize();
			List<Node> all = findAll();
			return new PageList<>(all.subList(from, Math.min(all.size(), from + page.getPageSize())), new PageResult(page.getPageNo(), page.getPageSize(), all.size()));
		}

		@Override
		public List<Node> findIdsPaged(String sqlKey, Page page) {
			// findPaged always builds a PageList, so the cast holds and its page data is reused.
			PageList<Node> paged = (PageList<Node>) findPaged(page);
			return new PageList<>(idsOnly(paged), paged.getPageResult());
		}

		@Override
		public List<Node> queryByQueryFilter(QueryFilter queryFilter) {
			// Only each condition's value is compared, against the node name. A filter with no
			// conditions matches every row.
			return rows.values().stream().filter(n -> queryFilter.getConditions().stream().allMatch(c -> c.getValue().equals(n.name))).collect(Collectors.toList());
		}

		@Override
		public List<Node> queryByQueryFilter(String sqlKey, QueryFilter queryFilter) {
			// Every key is recorded, in call order, before it is acted on.
			sqlKeys.add(sqlKey);
			if ("none".equals(sqlKey)) {
				// Returns null so that tests can check how the repository handles a missing
				// answer.
				return null;
			}
			return "ids".equals(sqlKey) ? idsOnly(queryByQueryFilter(queryFilter)) : queryByQueryFilter(queryFilter);
		}

		@Override
		public List<Node> queryIdsByQueryFilter(QueryFilter queryFilter) {
			return idsOnly(queryByQueryFilter(queryFilter));
		}

		@Override
		public List<Node> findByKey(String sqlKey, Object param) {
			sqlKeys.add(sqlKey);
			// Objects.equals lets a null param select the root nodes. For example, "1" selects
			// Beta only.
			List<Node> children = rows.values().stream().filter(n -> Objects.equals(n.parentId, param)).collect(Collectors.toList());
			return "ids".equals(sqlKey) ? idsOnly(children) : children;
		}

		static List<Node> idsOnly(List<Node> nodes) {
			// Copies keep only the id; name, parentId and depth stay null.
			return nodes.stream().map(n -> new Node(n.id, null, null, null)).collect(Collectors.toList());
		}
	}
}
