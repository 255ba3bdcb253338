/*
 * Marks a serializable persistent object whose identifier has the serializable type PK.
 */
package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;

/**
 * 持久化对象
 */
public interface PO<PK extends Serializable> extends Serializable {

	PK getId();
}
