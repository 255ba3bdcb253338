/*
 * Keeps the uniqueness-check context in TransmittableThreadLocal fields, so each thread using a
 * shared instance has its own validation, unique name, skip flag, shared-map reference and
 * claimed-value set. The library also passes these values to tasks run through its wrappers. The
 * shared map still comes from the collection manager, so claims are visible across threads.
 * clearContext releases this thread's claims and removes all of its per-thread values.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import com.alibaba.ttl.TransmittableThreadLocal;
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
 * 基于线程变量保存上下文的唯一性验证实现，支持多线程
 * 
 */
public class UniqueHandlerValidator extends AbstractUniqueHandlerValidator {
	/**
	 * Monitor that clearContext synchronizes on, so two clears on this instance do not interleave.
	 */
	private final String lock = "0";
	private static final Logger logger = LoggerFactory.getLogger(UniqueHandlerValidator.class);

	private static final String UNIQUE_VALUE_MAP_KEY = "$" + UniqueHandlerValidator.class.getSimpleName() + "$VALUEMAP";

	public UniqueHandlerValidator(IConcurrentCollectionManager collectionManager) {
		super(collectionManager);
	}

	/**
	 * 唯一约束指定的数据
	 */
	private ThreadLocal<Map<String, Long>> uniqueValueMap = new TransmittableThreadLocal<>();

	/**
	 * 在当前上下文中的值
	 */
	private ThreadLocal<Set<String>> contextUniqueValueSet = new TransmittableThreadLocal<>();

	private ThreadLocal<UniqueHandlerValidation> validation = new TransmittableThreadLocal<>();

	/**
	 * 是否需要忽略相关验证
	 */
	private ThreadLocal<String> isSkip = new TransmittableThreadLocal<>();

	private ThreadLocal<String> uniqueName = new TransmittableThreadLocal<>();

	/**
	 * 错误提示的转换
	 */
	private ThreadLocal<Function<String, String>> executionForMessage = new TransmittableThreadLocal<>();

	@Override
	public Function<String, String> getExecutionForMessage() {
		return executionForMessage.get();
	}

	@Override
	public void setExecutionForMessage(Function<String, String> executionForMessage) {
		this.executionForMessage.set(executionForMessage);
	}

	@Override
	public String getUniqueName() {
		return uniqueName.get();
	}

	/**
	 * 是否忽略当前验证
	 */
	@Override
	public boolean isSkipValidation() {
		// A non-blank value for this thread means skip, so skipping on one thread does not affect
		// the others.
		return StringUtil.isNotBlank(isSkip.get());
	}

	@Override
	public UniqueHandlerValidator setSkipValidation() {
		isSkip.set("0");
		return this;
	}

	@Override
	public void removeSkipValidation() {
		isSkip.remove();
	}

	@Override
	public UniqueHandlerValidation getValidation() {
		return validation.get();
	}

	@Override
	public UniqueHandlerValidator setValidation(UniqueHandlerValidation validation) {
		this.validation.set(validation);
		return this;
	}

	/**
	 * Precondition: createUniqueValueMap must have run on this thread, or in a context it was
	 * passed to. Otherwise an IllegalArgumentException names the unique name.
	 */
	@Override
	public Map<String, Long> getUniqueValueMap() {
		if (uniqueValueMap.get() == null) {
			throw new IllegalArgumentException(String.format("UniqueName '%s' uniqueValueMap is null!", getUniqueName()));
		}
		return uniqueValueMap.get();
	}

	@Override
	public void createUniqueValueMap() {
		// The key uses this thread's unique name, so setUniqueName must come first.
		uniqueValueMap.set(collectionManager.getMap(genValueMapKey()));
	}

	@Override
	public Set<String> getContextUniqueValueSet() {
		return contextUniqueValueSet.get();
	}

	@Override
	public void setContextUniqueValueSet(Set<String> set) {
		contextUniqueValueSet.set(set);
	}

	@Override
	public void setUniqueName(String uniqueName) {
		this.uniqueName.set(uniqueName);
	}

	/**
	 * Does nothing when this thread claimed no values. Otherwise it drops the named map from the
	 * manager, removes each claimed value from the map this thread still holds, and then clears
	 * the thread's map, claim set, validation and name. This keeps a reused pooled thread from
	 * inheriting stale context. The skip flag and message function are left in place.
	 */
	@Override
	protected void clearContext() {
		synchronized (lock) {
			if (BeanUtils.isEmpty(contextUniqueValueSet.get())) {
				return;
			}
			super.clearContext();
			Set<String> contextUniqueValueSetValue = contextUniqueValueSet.get();
			if (contextUniqueValueSetValue != null) {
				Iterator<String> ite = contextUniqueValueSetValue.iterator();
				while (ite.hasNext()) {
					String key = ite.next();
					Long succ = getUniqueValueMap().remove(key);
					if (logger.isDebugEnabled()) {
						logger.debug("Validation '{}' remove uniqueValue '{}' value of map is '{}'.", getUniqueName(), key, succ);
					}
				}
			}
			uniqueValueMap.remove();
			contextUniqueValueSet.remove();
			validation.remove();
			uniqueName.remove();
		}
	}

	/**
	 * Differs from the instance-field variant's prefix, so the two implementations use separate
	 * shared maps even for the same unique name.
	 */
	@Override
	public String getUniqueValueMapKey() {
		return UNIQUE_VALUE_MAP_KEY;

	}

}
