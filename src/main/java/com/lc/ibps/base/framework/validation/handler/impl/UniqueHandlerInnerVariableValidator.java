/*
 * Keeps the uniqueness-check context in plain instance fields, so every thread that uses one
 * instance shares the same validation, unique name, skip flag and claimed-value set. The shared
 * map comes from the collection manager under a key fixed to this class, and it is stored here
 * when validation starts. clearContext releases this instance's claims and resets the per-call
 * fields.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import cn.hutool.core.lang.Assert;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于实例变量保存上下文的唯一性验证实现
 * 
 */
public class UniqueHandlerInnerVariableValidator extends AbstractUniqueHandlerValidator {
	/**
	 * Monitor that clearContext synchronizes on, so two clears on this instance do not interleave.
	 */
	private final String lock = "0";
	private static final Logger logger = LoggerFactory.getLogger(UniqueHandlerInnerVariableValidator.class);

	/**
	 * Prefix of the shared-map key; the unique name is appended in genValueMapKey.
	 */
	private static final String UNIQUE_VALUE_MAP_KEY = "$" + UniqueHandlerInnerVariableValidator.class.getSimpleName() + "$VALUEMAP";

	/**
	 * 唯一约束指定的数据
	 */
	private Map<String, Long> uniqueValueMap;

	/**
	 * 在当前上下文中的值
	 */
	private Set<String> contextUniqueValueSet;

	private UniqueHandlerValidation validation;

	/**
	 * 是否需要忽略相关验证
	 */
	private String isSkip;

	private String uniqueName;

	/**
	 * 错误提示的转换
	 */
	private Function<String, String> executionForMessage;

	public UniqueHandlerInnerVariableValidator(IConcurrentCollectionManager collectionManager) {
		super(collectionManager);
	}

	@Override
	public String getUniqueValueMapKey() {
		return UNIQUE_VALUE_MAP_KEY;
	}

	@Override
	public Map<String, Long> getUniqueValueMap() {
		// Precondition: createUniqueValueMap must have run. Otherwise the hutool assertion throws
		// IllegalArgumentException with the error text formatted using the unique name.
		Assert.notNull(uniqueValueMap, StateEnum.ERROR_UNIQUEVALUEMAP_NULL.getText(), StateEnum.ERROR_UNIQUEVALUEMAP_NULL.getCode(), getUniqueName());
		return uniqueValueMap;
	}

	@Override
	public void createUniqueValueMap() {
		uniqueValueMap = collectionManager.getMap(genValueMapKey());
	}

	@Override
	public Set<String> getContextUniqueValueSet() {
		return contextUniqueValueSet;
	}

	@Override
	public void setContextUniqueValueSet(Set<String> set) {
		contextUniqueValueSet = set;
	}

	@Override
	public UniqueHandlerValidation getValidation() {
		return validation;
	}

	@Override
	public UniqueHandlerInnerVariableValidator setValidation(UniqueHandlerValidation validation) {
		this.validation = validation;
		return this;
	}

	@Override
	public boolean isSkipValidation() {
		// Any non-blank marker means skip; setSkipValidation stores "0" and removeSkipValidation
		// clears it.
		return StringUtil.isNotBlank(isSkip);
	}

	@Override
	public UniqueHandlerInnerVariableValidator setSkipValidation() {
		isSkip = "0";
		return this;
	}

	@Override
	public void removeSkipValidation() {
		isSkip = null;
	}

	@Override
	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	@Override
	public String getUniqueName() {
		return this.uniqueName;
	}

	@Override
	public Function<String, String> getExecutionForMessage() {
		return this.executionForMessage;
	}

	@Override
	public void setExecutionForMessage(Function<String, String> executionForMessage) {
		this.executionForMessage = executionForMessage;
	}

	/**
	 * Does nothing when no values were claimed. Otherwise it removes the named map from the
	 * manager, removes each claimed value from the map still held in the field, and then resets
	 * the claim set, validation and unique name. The map field is kept, which getUniqueValueMap
	 * needs for the removals.
	 */
	@Override
	public void clearContext() {
		synchronized (lock) {
			if (BeanUtils.isEmpty(contextUniqueValueSet)) {
				return;
			}
			super.clearContext();
			if (contextUniqueValueSet != null) {
				Iterator<String> ite = contextUniqueValueSet.iterator();
				while (ite.hasNext()) {
					String key = ite.next();
					Long succ = getUniqueValueMap().remove(key);
					if (logger.isDebugEnabled()) {
						logger.debug("Validation '{}' remove uniqueValue '{}' value of map is '{}'.", getUniqueName(), key, succ);
					}
				}
			}
			contextUniqueValueSet = null;
			validation = null;
			uniqueName = null;
		}
	}

}
