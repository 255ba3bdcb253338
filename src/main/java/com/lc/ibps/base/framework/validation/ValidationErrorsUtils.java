package com.lc.ibps.base.framework.validation;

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
 * {@link ValidationErrors}的工具类。
 */
public class ValidationErrorsUtils {
    /**
     * 从提供的{@code objects}中过滤有校验错误的对象，剩下的校验正确的数据集合。
     *
     * @param objects       校验的数据内容
     * @param errorsObjects 有错误的objects
     * @return dataObjects 校验正确的数据集合
     */
    public static List<Object> filterValidObjects(final List<Object> objects, final List<Object> errorsObjects) {
        if (CollectionUtils.isEmpty(objects)) {
            return Collections.emptyList();
        }
        // This returns a new list. ListUtils.subtract removes one occurrence per entry of
        // errorsObjects, so if a value appears twice in objects and once in errorsObjects, one
        // copy stays.
        return ListUtils.subtract(objects, errorsObjects);
    }

    /**
     * 查找满足指定校验类型的错误数据。
     *
     * @param objectErrors   校验错误对象集合
     * @param validationType 校验类型
     * @return 错误对象集合
     */
    public static List<ObjectError> findErrorsByValidation(final List<IValidationObjectError<?>> objectErrors, final Class<? extends Validation> validationType) {
        // 检查空值等
        if (CollectionUtils.isEmpty(objectErrors)) {
            // Empty or null input returns before the assertion, so validationType is only checked
            // when there are errors.
            return Collections.emptyList();
        }
        // 断言非空
        Assert.notNull(validationType, StateEnum.ERROR_PARAMETER_VALIDATIONTYPE_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_VALIDATIONTYPE_REQUIRED.getCode());

        return objectErrors.stream().filter(e -> matchByValidationType.test(e, validationType)).map(e -> (ObjectError) e).collect(Collectors.toList());
    }

    /**
     * 查找满足指定校验名称的错误数据。
     *
     * @param objectErrors   校验错误对象集合
     * @param validationName 校验名称
     * @return 错误对象集合
     */
    public static List<ObjectError> findErrorsByValidation(final List<IValidationObjectError<?>> objectErrors, final String validationName) {
        // 检查空值等
        if (CollectionUtils.isEmpty(objectErrors)) {
            // Empty or null input returns before the assertion, so validationName is only checked
            // when there are errors.
            return Collections.emptyList();
        }
        // 断言非空
        Assert.notNull(validationName, StateEnum.ERROR_PARAMETER_VALIDATIONNAME_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_VALIDATIONNAME_REQUIRED.getCode());

        return objectErrors.stream().filter(e -> matchByValidationName.test(e, validationName)).map(e -> (ObjectError) e).collect(Collectors.toList());
    }

    /**
     * 返回校验错误的错误源数据，同一个错误源只返回一次。
     *
     * @param objectErrors 校验错误对象集合
     * @return 错误源数据
     */
    public static List<Object> getErrorObjects(final List<ObjectError> objectErrors) {
        // 检查空值等
        if (CollectionUtils.isEmpty(objectErrors)) {
            // Null or empty input gives an immutable empty list. Otherwise the set below is sized
            // to the error count with load factor 1, so it never rehashes; for example, 5 errors
            // give capacity 8 and threshold 8.
            return Collections.emptyList();
        }

        // 通过Set的方式，去除重复的对象
        return new ArrayList<>(objectErrors.stream()
                .map(e -> e.getObjectName())
                .filter(o -> o != null)
                .collect(Collectors.toCollection(() -> new LinkedHashSet<>(objectErrors.size(), 1))));
    }

    /**
     * 返回某个错误源的错误信息。
     *
     * @param errorObject 错误源
     * @param objectErrors           校验错误对象集合
     * @return 错误源的错误信息
     */
    public static List<ObjectError> getErrors(final List<ObjectError> objectErrors, final Object errorObject) {
        // 断言非空
        Assert.notNull(errorObject, StateEnum.ERROR_PARAMETER_ERROROBJECT_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_ERROROBJECT_REQUIRED.getCode());
        // 检查空值等
        if (CollectionUtils.isEmpty(objectErrors)) {
            return Collections.emptyList();
        }
        // This matches on the error's object name, which is a String, so errorObject must be that
        // name; a value of any other type never matches.
        return objectErrors.stream().filter(e -> Objects.equals(e.getObjectName(), errorObject)).collect(Collectors.toList());
    }

    /**
     * 对校验错误集合进行错误源分类。
     *
     * @param objectErrors 校验错误对象集合
     * @return 对象的校验错误集合
     */
    public static Map<Object, List<ObjectError>> groupByErrorObject(final List<ObjectError> objectErrors) {
        // 检查空值等
        if (CollectionUtils.isEmpty(objectErrors)) {
            return Collections.emptyMap();
        }

        // groupingBy rejects a null key, so every error here needs a non-null object name. The map
        // keys are unordered, but each group keeps the errors' original order.
        return objectErrors.stream().collect(Collectors.groupingBy(e -> e.getObjectName()));
    }

    /**
     * 是否由校验类型{@code validationType}引发的校验错误。
     *
     * @param objectErrors   校验错误对象集合
     * @param validationType 校验类型
     * @return {@code true}表示由该校验类型引发错误
     */
    public static boolean isCauseByValidation(final List<IValidationObjectError<?>> objectErrors, final Class<? extends Validation> validationType) {
        // 检查空值等
        if (CollectionUtils.isEmpty(objectErrors)) {
            // An empty list means no cause, whatever validationType is.
            return false;
        }
        // 断言非空
        Assert.notNull(validationType, StateEnum.ERROR_PARAMETER_VALIDATIONTYPE_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_VALIDATIONTYPE_REQUIRED.getCode());

        return objectErrors.stream().anyMatch(e -> matchByValidationType.test(e, validationType));
    }

    /**
     * 是否由校验名称{@code validationName}引发的校验错误。
     *
     * @param objectErrors   校验错误对象集合
     * @param validationName 校验名称
     * @return {@code true}表示由该校验引发错误
     */
    public static boolean isCauseByValidation(final List<IValidationObjectError<?>> objectErrors, final String validationName) {
        // 检查空值等
        if (CollectionUtils.isEmpty(objectErrors)) {
            return false;
        }
        // 断言非空
        Assert.notNull(validationName, StateEnum.ERROR_PARAMETER_VALIDATIONNAME_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_VALIDATIONNAME_REQUIRED.getCode());

        return objectErrors.stream().anyMatch(e -> matchByValidationName.test(e, validationName));
    }

    private static final BiPredicate<IValidationObjectError<?>, String> matchByValidationName = (error, validationName) -> {
        final Validation validation = error.getValidation();
        // An error carrying no validation never matches, either by name or by type.
        if (validation == null) {
            return false;
        }
        // The name comparison is exact and case-sensitive.
        return validationName.equals(validation.getName());
    };

    private static final BiPredicate<IValidationObjectError<?>, Class<? extends Validation>> matchByValidationType = (error, validationType) -> {
        final Validation validation = error.getValidation();
        if (validation == null) {
            return false;
        }
        // isAssignableFrom makes subtypes match, so asking for a base Validation type also finds
        // errors raised by any of its subclasses.
        return validationType.isAssignableFrom(validation.getClass());
    };

}
