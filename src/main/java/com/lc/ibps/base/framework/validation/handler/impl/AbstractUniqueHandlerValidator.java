/*
 * Checks that a batch of string values is not already claimed by another caller under the same
 * validation name. It does this by putting each value into a shared map, keyed by validator type
 * and unique name, obtained from the collection manager. validate first copies the validation's
 * unique name and then fetches the map, because the map key is built from that name. Values newly
 * claimed in a call are kept in a per-context set. On a duplicate, the whole batch's claims are
 * rolled back and an error is recorded. processAfterInvoke later releases the claims, after the
 * surrounding transaction completes if there is one.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import cn.hutool.core.date.SystemClock;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.ObjectError;

/**
 * 唯一性验证的抽象实现，支持多线程验证
 * 
 */
public abstract  class  AbstractUniqueHandlerValidator implements IHandlerValidator<UniqueHandlerValidation> {
	private static final Logger logger = LoggerFactory.getLogger(AbstractUniqueHandlerValidator.class);

	/**
	 * 封装集合管理接口，实现{@link Map}的实例化
	 */
	protected IConcurrentCollectionManager collectionManager;

	public AbstractUniqueHandlerValidator(IConcurrentCollectionManager collectionManager) {
		this.collectionManager = collectionManager;
	}

	/**
	 * Releases the claimed values; inside a transaction this waits until completion, so the values
	 * stay reserved while the data that needs to be unique is still uncommitted.
	 */
	@Override
	public void processAfterInvoke() {
		UniqueHandlerValidation validation = getValidation();

		if (null == validation) {
			return;
		}

		if (TransactionHelper.inTransactionScope()) {
			TransactionHelper.doAfterCompletion(status -> this.clearContext());
		} else {
			clearContext();
		}
	}

	/**
	 * Drops the whole shared map registered under this validator's key from the collection
	 * manager.
	 */
	protected void clearContext() {
		collectionManager.removeMapName(genValueMapKey());
	}

	/**
	 * 唯一验证<br>
	 * 1.未开启并行或数据量较小时单线程验证<br>
	 * 2.开启并行且数据量较大时多线程验证
	 */
	@Override
	public HandlerValidationErrors validate(List<String> uniqueValues) {

		if (isSkipValidation()) {
			// 跳过验证
			return null;
		}

		// Order matters: genValueMapKey reads the unique name, so it must be set before the map is
		// fetched on the next line.
		createUniqueName();

		createUniqueValueMap();

		UniqueHandlerValidation validation = getValidation();

		if (null == validation) {
			return null;
		}

		if (BeanUtils.isEmpty(uniqueValues)) {
			return null;
		}
		// Blank values are discarded; if nothing is left, no error object is built and null is
		// returned.
		uniqueValues = uniqueValues.stream().filter(data -> StringUtil.isNotBlank(data)).collect(Collectors.toList());
		if (BeanUtils.isEmpty(uniqueValues)) {
			return null;
		}

		HandlerValidationErrors errors = new HandlerValidationErrors();
		// The state code is set before any check runs, so callers must look at the recorded
		// errors, not the state, to know whether a duplicate was found.
		errors.setState(StateEnum.ILLEGAL_HANDLER_VALIDATE.getCode());
		validationUniques(errors, uniqueValues);

		return errors;
	}

	private HandlerValidationErrors validationUniques(HandlerValidationErrors errors, List<String> resolvedUniqueValues) {

		if (resolvedUniqueValues.size() > 0) {
			validateConcurrent(resolvedUniqueValues, errors);
		}

		return errors;
	}

	private void validateConcurrent(List<String> uniqueValues, HandlerValidationErrors errors) {

		String[] uniqueValuesArray = new String[uniqueValues.size()];

		uniqueValues.toArray(uniqueValuesArray);

		int len = uniqueValues.size();
		// More than ten values counts as a large batch: 11 values qualify, 10 do not. The parallel
		// stream is also gated by the unique.validation.parallel property, which defaults to
		// false.
		boolean parallel = (len > 10);
		// 判断是否使用并行
		boolean isParallel = AppUtil.getProperty("unique.validation.parallel", Boolean.class, false);

		// 避免并发情况下多次resize
		Set<String> tempSet = ( parallel && isParallel) ? ConcurrentHashMap.<String> newKeySet(len) : new HashSet<String>(len, 1f);

		AtomicBoolean hasError = new AtomicBoolean(false);

		try {
			if (isParallel && parallel) {
				Stream.of(uniqueValuesArray).parallel().forEach(uniqueValue -> {
					validateConcurrent0(tempSet, uniqueValue, hasError, errors, parallel);
				});
			} else {
				Stream.of(uniqueValuesArray).forEach(uniqueValue -> {
					validateConcurrent0(tempSet, uniqueValue, hasError, errors, parallel);
				});
			}
		} finally {
			// If any value was a duplicate, every value this call put into the shared map is
			// removed again, so a failed batch leaves no claims behind.
			if (hasError.get()) {
				if (!tempSet.isEmpty()) {
					Iterator<Map.Entry<String, Long>> ite = getUniqueValueMap().entrySet().iterator();
					while (ite.hasNext()) {
						Map.Entry<String, Long> entry = ite.next();
						if (tempSet.contains(entry.getKey())) {
							ite.remove();
						}
					}
					tempSet.clear();
				}
			} else {
				// On success, this call's claims join the context set that clearContext later
				// removes from the shared map.
				if (!CollectionUtils.isEmpty(tempSet)) {
					if (BeanUtils.isNotEmpty(getContextUniqueValueSet())) {
						getContextUniqueValueSet().addAll(tempSet);
					} else {
						setContextUniqueValueSet(tempSet);
					}
				}
			}

		}

	}

	/**
	 * Map.put returns the previous timestamp; null means this call is the first to claim the
	 * value, and anything else means it is already held.
	 */
	private void validateConcurrent0(Set<String> tempSet, String uniqueValue, AtomicBoolean hasError, HandlerValidationErrors errors, boolean parallel) {
		if (StringUtil.isBlank(uniqueValue)) {
			return;
		}
		// Once one duplicate is seen, the remaining values are skipped; in parallel mode, values
		// already in flight may still be claimed and then rolled back.
		if (hasError.get()) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Validation '{}' put uniqueValue '{}'.", getUniqueName(), uniqueValue);
		}
		Long currentTimeMillis = SystemClock.now();
		Long succ = getUniqueValueMap().put(uniqueValue, currentTimeMillis);
		if (logger.isDebugEnabled()) {
			logger.debug("Validation '{}' put uniqueValue '{}' currentTimeMillis is '{}', value of map is '{}'.", getUniqueName(), uniqueValue, currentTimeMillis, succ);
		}
		if (succ == null) {
			tempSet.add(uniqueValue);
		} else {

			hasError.set(true);

			UniqueHandlerValidation validation = getValidation();

			List<ObjectError> objectErrors = new ArrayList<>();
			// 错误提示的转换
			if (getExecutionForMessage() != null) {
				// The optional message function rewrites only the value shown in the error; the
				// map already used the raw value.
				uniqueValue = getExecutionForMessage().apply(uniqueValue);
			}
			ObjectError objectError = validation.createUniqueHandlerConcurrentError(validation.getName(), validation.getAction(), uniqueValue);
			objectErrors.add(objectError);

			// The lock on errors is taken for any batch larger than ten values, which covers every
			// case where the stream runs in parallel.
			if (parallel) {
				synchronized (errors) {
					errors.addErrors(objectErrors);
				}
			} else {
				errors.addErrors(objectErrors);
			}
		}
	}

	private void createUniqueName() {
		UniqueHandlerValidation uniqueHandlerValidation = getValidation();
		if (BeanUtils.isNotEmpty(uniqueHandlerValidation)) {
			setUniqueName(uniqueHandlerValidation.getUniqueName());
		}
	}

	@Override
	public String genValueMapKey() {
		// For example, the map type key plus validation "user.save" gives
		// "$UniqueHandlerValidator$VALUEMAP:user.save".
		return getUniqueValueMapKey() + ":" + getUniqueName();
	}

}
