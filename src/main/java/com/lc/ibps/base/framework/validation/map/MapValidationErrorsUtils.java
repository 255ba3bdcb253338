/*
 * Static helpers that query lists of validation errors, matching each error to the data it
 * concerns through its object name and to the validation that raised it by name or by type. The
 * two BiPredicate fields hold the matching rules shared by the findErrorsByValidation and
 * isCauseByValidation overloads, and an error whose validation is null never matches. These four
 * return before asserting their second argument when the error list is null or empty, so a null
 * name or type then passes unnoticed, while getErrors asserts its object first.
 */
package com.lc.ibps.base.framework.validation.map;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import org.apache.commons.collections.ListUtils;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.ObjectError;

/**
 * <pre>
 * 描述：map数据校验错误工具类
 * </pre>
 */
public class MapValidationErrorsUtils {
	/**
	 * The name comparison is exact and case-sensitive; callers assert the name is not null before
	 * the predicate runs.
	 */
	private static final BiPredicate<IMapValidationObjectError<?>, String> matchByValidationName = (error, validationName) -> {
		MapValidation validation = error.getValidation();
		return validation != null && validationName.equals(validation.getName());
	};
	
	private static final BiPredicate<IMapValidationObjectError<?>, Class<? extends MapValidation>> matchByValidationType = (error, validationType) -> {
		MapValidation validation = error.getValidation();
		// isAssignableFrom also matches subclasses, so passing MapValidation.class matches every
		// error that carries any validation.
		return validation != null && validationType.isAssignableFrom(validation.getClass());
	};
	
	public static List<Object> filterValidObjects(List<Object> objects, List<Object> errorObjects) {
		if (CollectionUtils.isEmpty(objects)) {
			return Collections.emptyList();
		}
		
		// ListUtils.subtract builds a new list, and each entry of errorObjects removes only one
		// equal occurrence from objects.
		return ListUtils.subtract(objects, errorObjects);
	}
	
	@SuppressWarnings("unchecked")
	public static List<ObjectError> findErrorsByValidation(List<IMapValidationObjectError<?>> objectErrors,  Class<? extends MapValidation> validationType) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return Collections.emptyList();
		}
		Assert.notNull(validationType, 
				StateEnum.ERROR_PARAMETER_VALIDATIONTYPE_REQUIRED.getText(), 
				StateEnum.ERROR_PARAMETER_VALIDATIONTYPE_REQUIRED.getCode());
		
		// The cast from the interface to ObjectError throws ClassCastException for any matching
		// implementation that does not extend ObjectError.
		return objectErrors.stream().filter(e -> matchByValidationType.test(e, validationType))
				    				.map(e -> (ObjectError) e)
				    				.collect(Collectors.toList());
	}
	
	@SuppressWarnings("unchecked")
	public static List<ObjectError> findErrorsByValidation(List<IMapValidationObjectError<?>> objectErrors,  String validationName) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return Collections.emptyList();
		}
		Assert.notNull(validationName, 
				StateEnum.ERROR_PARAMETER_VALIDATIONNAME_REQUIRED.getText(), 
				StateEnum.ERROR_PARAMETER_VALIDATIONNAME_REQUIRED.getCode());
		
		return objectErrors.stream().filter(e -> matchByValidationName.test(e, validationName))
									.map(e -> (ObjectError) e)
									.collect(Collectors.toList());
	}
	
	public static List<Object> getErrorObjects(List<ObjectError> objectErrors) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return Collections.emptyList();
		}
		
		// The LinkedHashSet, sized to the list with load factor 1 so it never rehashes, drops
		// repeated names but keeps first-seen order; names [a, null, b, a] yield [a, b].
		return  new ArrayList<Object>(objectErrors.stream().map(e -> e.getObjectName())
														   .filter(o -> o != null)
														   .collect(Collectors.toCollection(() -> new LinkedHashSet<>(objectErrors.size(), 1f))));
	}
	
	public static List<ObjectError> getErrors(List<ObjectError> objectErrors, Object errorObject) {
		Assert.notNull(errorObject,
				StateEnum.ERROR_PARAMETER_ERROROBJECT_REQUIRED.getText(), 
				StateEnum.ERROR_PARAMETER_ERROROBJECT_REQUIRED.getCode());
		
		if (CollectionUtils.isEmpty(objectErrors)) {
			return Collections.emptyList();
		}
		
		// Matching uses equals on the object name, which is a String, so errorObject must be that
		// name to find anything.
		return objectErrors.stream().filter(e -> Objects.equals(e.getObjectName(), errorObject))
				    				.collect(Collectors.toList());
	}
	
	public static Map<Object, List<ObjectError>> groupByErrorObject(List<ObjectError> objectErrors) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return Collections.emptyMap();
		}
		
		// Collectors.groupingBy throws NullPointerException for a null key, so every error here
		// needs an object name, unlike getErrorObjects, which skips null names.
		return objectErrors.stream().collect(Collectors.groupingBy(e -> e.getObjectName()));
	}
	
	public static boolean isCauseByValidation(List<IMapValidationObjectError<?>> objectErrors, Class<? extends MapValidation> validationType) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return false;
		}
		Assert.notNull(validationType,
				StateEnum.ERROR_PARAMETER_VALIDATIONTYPE_REQUIRED.getText(), 
				StateEnum.ERROR_PARAMETER_VALIDATIONTYPE_REQUIRED.getCode());
		
		// anyMatch stops at the first error whose validation type fits.
		return objectErrors.stream().anyMatch(e -> matchByValidationType.test(e, validationType));
	}
	
	public static boolean isCauseByValidation(List<IMapValidationObjectError<?>> objectErrors, String validationName) {
		if (CollectionUtils.isEmpty(objectErrors)) {
			return false;
		}
		Assert.notNull(validationName,
				StateEnum.ERROR_PARAMETER_VALIDATIONNAME_REQUIRED.getText(), 
				StateEnum.ERROR_PARAMETER_VALIDATIONNAME_REQUIRED.getCode());
		
		return objectErrors.stream().anyMatch(e -> matchByValidationName.test(e, validationName));
	}
}
