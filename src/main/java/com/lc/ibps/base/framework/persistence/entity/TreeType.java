/*
 * Tree node linked to its parent by id, with a depth and child attachment.
 */
package com.lc.ibps.base.framework.persistence.entity;

/**
 * 树形结构的对象
 */
public interface TreeType<P> {

	Object getId();

	Object getParentId();

	Integer getDepth();

	void addSub(P sub);
}
