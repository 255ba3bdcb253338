package com.lc.ibps.base.framework.domain;

/**
 * 领域对象
 */
public interface Domain<PK, P> {
}
