/*
 * Describes one uniqueness check by a name, an action and an optional id, and builds the error
 * reported when a value is already claimed. The name and action are joined as "name.action" to
 * form the unique name, which validators use to pick their shared map. The factory methods check
 * that their arguments are non-blank. The no-argument constructor performs no checks.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.framework.validation.handler.HandlerValidation;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidationObjectError;

import org.springframework.validation.ObjectError;

/**
 * <p>
 * Description: 唯一性验证信息
 * </p>
 * 
 */
public class UniqueHandlerValidation implements HandlerValidation {

	/**
	 * 注册验证信息的ID
	 */
	private String id;
	/**
	 * 注册验证信息的名称
	 */
	private String name;

	/**
	 * 注册验证信息的动作
	 */
	private String action;

	/**
	 * Fails through Assert when name or action is blank.
	 */
	public static UniqueHandlerValidation createUniqueHandlerValidation(String name, String action) {
		return new UniqueHandlerValidation(name, action);
	}

	public static UniqueHandlerValidation createUniqueHandlerValidation(String id, String name, String action) {
		return new UniqueHandlerValidation(id, name, action);
	}

	public UniqueHandlerValidation() {
	}

	private UniqueHandlerValidation(String name, String action) {
		Assert.notBlank(name, StateEnum.ERROR_PROCESSOR_NAME_NULL.getText(), StateEnum.ERROR_PROCESSOR_NAME_NULL.getCode());
		Assert.notBlank(action, StateEnum.ERROR_PROCESSOR_ACTION_NULL.getText(), StateEnum.ERROR_PROCESSOR_ACTION_NULL.getCode());
		this.setName(name);
		this.setAction(action);
	}

	/**
	 * The id check runs after name and action are already validated and set by the delegated
	 * constructor.
	 */
	private UniqueHandlerValidation(String id, String name, String action) {
		this(name, action);
		Assert.notBlank(id, StateEnum.ERROR_PROCESSOR_ID_NULL.getText(), StateEnum.ERROR_PROCESSOR_ID_NULL.getCode());
		this.setId(id);
	}

	/**
	 * Formats the error text with the value, name and action, in that order, and labels the error
	 * with the unique name. For example, name "user" and action "save" give the object name
	 * "user.save".
	 */
	@Override
	public ObjectError createUniqueHandlerConcurrentError(String uniqueValue) {
		Assert.notBlank(uniqueValue, StateEnum.ERROR_UNIQUE_IDENTIFIER_NULL.getText(), StateEnum.ERROR_UNIQUE_IDENTIFIER_NULL.getCode());

		final String format = StateEnum.ERROR_DATA_EXECUTES_PROCESSOR_OPERATION_ALREADY_EXISTS.getText();

		String errorMessage = String.format(format, uniqueValue, name, action);

		UniqueHandlerObjectError uniqueHandlerObjectError = new UniqueHandlerObjectError(this.getUniqueName(), errorMessage);

		// Back-reference so whoever handles the error can reach the validation that produced it.
		uniqueHandlerObjectError.validation = this;

		return uniqueHandlerObjectError;

	}

	/**
	 * This overwrites the instance's own name and action before building the error, so later calls
	 * to getUniqueName reflect the values passed here.
	 */
	@Override
	public ObjectError createUniqueHandlerConcurrentError(String name, String action, String uniqueValue) {
		Assert.notBlank(name, StateEnum.ERROR_PROCESSOR_NAME_NULL.getText(), StateEnum.ERROR_PROCESSOR_NAME_NULL.getCode());
		Assert.notBlank(action, StateEnum.ERROR_PROCESSOR_ACTION_NULL.getText(), StateEnum.ERROR_PROCESSOR_ACTION_NULL.getCode());
		this.setName(name);
		this.setAction(action);
		return createUniqueHandlerConcurrentError(uniqueValue);
	}

	/**
	 * 唯一性验证中线程间验证是否唯一的key
	 */
	@Override
	public String getUniqueName() {
		// The key validators use to separate checks. For example, "dept" with "update" gives
		// "dept.update", and it ends the shared-map key.
		return this.getName() + "." + this.getAction();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Error type that carries its originating validation through getValidation.
	 */
	public static class UniqueHandlerObjectError extends ObjectError implements IHandlerValidationObjectError<UniqueHandlerValidation> {

		private static final long serialVersionUID = 4423255856494644964L;

		private UniqueHandlerValidation validation;

		public UniqueHandlerObjectError(String objectName, String message) {
			super(objectName, message);
		}

		@Override
		public UniqueHandlerValidation getValidation() {
			return this.validation;
		}
	}
}
