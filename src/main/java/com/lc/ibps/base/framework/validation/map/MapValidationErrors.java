/*
 * Collects Spring ObjectError entries produced by map data validation, along with a status code,
 * and answers queries about them by delegating to MapValidationErrorsUtils. Errors are tied to
 * validated data through each error's object name, so getErrorObjects and filterValidObjects split
 * a data list into failed and remaining items. The shared NO_ERROR instance ignores added, merged
 * or replaced errors and always reports that none exist. toString joins all messages into one
 * display text.
 */
package com.lc.ibps.base.framework.validation.map;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;
import org.springframework.validation.ObjectError;

/**
 * <pre>
 * 描述：数据校验错误
 * </pre>
 */
public class MapValidationErrors {
	private static final String NO_ERROR_MESSAGE = "NO ERROR";
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	public static final MapValidationErrors NO_ERROR = new NoError();
	
	//默认业务异常状态码
	private int state = 500;
	
	/**
	 * getErrors hands out this list itself and setErrors stores the caller's list without copying,
	 * so changes made by either side are seen by the other.
	 */
	private List<ObjectError> errors = new ArrayList<ObjectError>();

	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
	public void addError(ObjectError error) {
		Assert.notNull(error, 
				StateEnum.ERROR_PARAMETER_ERROR_REQUIRED.getText(), 
				StateEnum.ERROR_PARAMETER_ERROR_REQUIRED.getCode());
		
		errors.add(error);
	}
	
	public void addErrors(Collection<ObjectError> errors) {
		// A null or empty collection leaves the list untouched.
		if (CollectionUtils.isEmpty(errors)) {
			return;
		}

		this.errors.addAll(errors);
	}
	
	public List<Object> filterValidObjects(List<Object> dataObjects) {
		// With no errors the caller's own list is returned, not a copy.
		if (!hasError()) {
			return dataObjects;
		}
		
		// Removes one element equal to each failed object name; for data [a, b, a] and a failure
		// on a the result is [b, a].
		return MapValidationErrorsUtils.filterValidObjects(dataObjects, getErrorObjects());
	}
	
	public List<Object> getErrorObjects() {
		if (!hasError()) {
			return Collections.emptyList();
		}
		
		return MapValidationErrorsUtils.getErrorObjects(this.errors);
	}
	
	public List<ObjectError> getErrors() {
		return errors;
	}
	
	public List<ObjectError> getErrors(Object errorObject) {
		Assert.notNull(errorObject,
				StateEnum.ERROR_PARAMETER_ERROROBJECT_REQUIRED.getText(), 
				StateEnum.ERROR_PARAMETER_ERROROBJECT_REQUIRED.getCode());

		if (!hasError()) {
			return Collections.emptyList();
		}
		
		return MapValidationErrorsUtils.getErrors(this.errors, errorObject);
	}
	
	public List<IMapValidationObjectError<?>> getValidationErrors() {
		if (!hasError()) {
			return Collections.emptyList();
		}
		
		// Errors that do not implement IMapValidationObjectError are left out of the result.
		return this.errors.stream().filter(e -> e instanceof IMapValidationObjectError)
								   .map(e -> (IMapValidationObjectError<?>) e)
								   .collect(Collectors.toList());
	}
	
	public boolean hasError() {
		return !CollectionUtils.isEmpty(this.errors);
	}
	
	public void merge(MapValidationErrors other) {
		if (other == null || CollectionUtils.isEmpty(other.errors)) {
			return;
		}
		
		this.errors.addAll(other.errors);
	}

	public void setErrors(List<ObjectError> errors) {
		this.errors = errors;
	}
	
	@Override
	public String toString() {
		if (!hasError()) {
			return NO_ERROR_MESSAGE;
		}
		
		// For messages "x" and "y" the result is "x," then a platform line break, then "y"; a
		// single message "x" becomes "x！", the full-width mark being added only when there is
		// exactly one message.
		final String[] messages = this.errors.stream().map(e -> e.getDefaultMessage()).toArray(String[]::new);
		String result = String.join("," + LINE_SEPARATOR, messages);
		return messages.length > 1 ? result : result + "！";
	}
	
	/**
	 * Null-object variant: every write except setState is ignored, and hasError stays false, so
	 * every query inherited from the parent returns its empty result.
	 */
	private static final class NoError extends MapValidationErrors {
		
		@Override
		public void addError(ObjectError error) {
			//doNothing...
		}
		
		@Override
		public void addErrors(Collection<ObjectError> errors) {
			//doNothing...
		}
		
		@Override
		public List<ObjectError> getErrors() {
			return Collections.emptyList();
		}
		
		@Override
		public boolean hasError() {
			return false;
		}

		@Override
		public void merge(MapValidationErrors other) {
			//doNothing...
		}

		@Override
		public void setErrors(List<ObjectError> errors) {
			//doNothing...
		}
	}
}
