/*
 * Collects Spring ObjectError entries from handler validation and treats each error's object name
 * as the unique value that failed. It answers whether errors exist, which unique values failed and
 * the errors for one value. It also returns which entries of a given list of unique values passed,
 * with the list work done by HandlerValidationErrorsUtils. NO_ERROR is a shared instance whose
 * mutators do nothing, so it always reports no errors.
 */
package com.lc.ibps.base.framework.validation.handler;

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
 * 校验错误
 */
public class HandlerValidationErrors {
    private static final String NO_ERROR_MESSAGE = "NO ERROR";

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Its add, merge and setErrors methods do nothing, so a result that may be this shared
     * NO_ERROR must never be used to gather errors.
     */
    public static final HandlerValidationErrors NO_ERROR = new NoError();

    /**
     * Defaults to 500 and changes only through setState; no method in this class reads it.
     */
    private int state = 500;

    /**
     * 校验初始化时默认构造为空集合，方便add增加
     */
    private List<ObjectError> errors = new ArrayList<>();

    public int getState() {
        return this.state;
    }

    public void setState(final int state) {
        this.state = state;
    }

    /**
     * 增加一个校验错误。
     *
     * @param error 校验错误
     */
    public void addError(final ObjectError error) {
        // 断言非空
        Assert.notNull(error, StateEnum.ERROR_PARAMETER_ERROR_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_ERROR_REQUIRED.getCode());
        // Errors are appended in order, and the same error may be added more than once.
        this.errors.add(error);
    }

    /**
     * 增加多个校验错误。
     *
     * @param objectErrors 校验错误集合
     */
    public void addErrors(final Collection<ObjectError> objectErrors) {
        if (CollectionUtils.isEmpty(objectErrors)) {
            return;
        }
        this.errors.addAll(objectErrors);
    }

    /**
     * 从提供的{@code uniqueValues}中过滤有校验错误的对象，剩下的校验正确的数据集合。
     *
     * @param uniqueValues 唯一值集合
     * @return uniqueValues 校验正确的数据集合
     */
    public List<String> filterValidUniqueValues(final List<String> uniqueValues) {
        if (!hasError()) {
            // With no errors, the same list instance is returned unchanged.
            return uniqueValues;
        }

        // Removes one occurrence of each failed value. For example, values [a, b, b, c] with
        // errors named b and c give [a, b].
        return HandlerValidationErrorsUtils.filterValidUniqueValues(uniqueValues, getErrorObjects());
    }

    /**
     * 返回校验错误的错误源数据，同一个错误源只返回一次。
     *
     * @return 错误源数据
     */
    public List<Object> getErrorObjects() {
        if (!hasError()) {
            return Collections.emptyList();
        }

        // The sources are the distinct non-null object names of the errors, in the order they were
        // first seen.
        return HandlerValidationErrorsUtils.getErrorObjects(this.errors);
    }

    /**
     * 返回所有的校验信息。
     *
     * @return 校验信息
     */
    public List<ObjectError> getErrors() {
        // Returns the live list, so the caller's edits change this instance.
        return this.errors;
    }

    /**
     * 返回某个错误源的错误信息。
     *
     * @param errorObject 错误源
     * @return 错误源的错误信息
     */
    public List<ObjectError> getErrors(final Object errorObject) {
        // 断言非空
        Assert.notNull(errorObject, StateEnum.ERROR_PARAMETER_ERROROBJECT_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_ERROROBJECT_REQUIRED.getCode());
        if (!hasError()) {
            return Collections.emptyList();
        }

        // Matches errors whose object name equals errorObject, so the unique value string should
        // be passed.
        return HandlerValidationErrorsUtils.getErrors(this.errors, errorObject);
    }

    /**
     * 返回校验错误对象的详细信息
     */
    public List<IHandlerValidationObjectError<?>> getValidationErrors() {
        if (!hasError()) {
            return Collections.emptyList();
        }
        // Keeps only the errors that also implement IHandlerValidationObjectError.
        return this.errors.stream()
                .filter(e -> (e instanceof IHandlerValidationObjectError))
                .map(e -> (IHandlerValidationObjectError<?>) e)
                .collect(Collectors.toList());
    }

    /**
     * 是否有校验错误。
     */
    public boolean hasError() {
        return !CollectionUtils.isEmpty(this.errors);
    }

    /**
     * 合并校验错误消息。
     *
     * @param other 其他校验错误
     */
    public void merge(final HandlerValidationErrors other) {
        // A null or empty other is skipped; otherwise its errors are appended.
        if (other == null || CollectionUtils.isEmpty(other.errors)) {
            return;
        }
        this.errors.addAll(other.errors);
    }

    /**
     * @param errors 设置里面的数据
     */
    public void setErrors(final List<ObjectError> errors) {
        // Keeps the given reference rather than a copy.
        this.errors = errors;
    }

    @Override
    public String toString() {
        if (!hasError()) {
            return NO_ERROR_MESSAGE;
        }
        final String[] messages = this.errors.stream().map(e -> e.getDefaultMessage()).toArray(String[]::new);
        // The messages are joined with a comma and the platform line separator.
        return String.join("," + LINE_SEPARATOR, messages);
    }

    /**
     * 无错误的实现使用单例模式。
     */
    private static final class NoError extends HandlerValidationErrors {
        @Override
        public void addError(final ObjectError objectError) {
            return;
        }

        @Override
        public void addErrors(final Collection<ObjectError> objectErrors) {
            return;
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
        public void merge(final HandlerValidationErrors other) {
            return;
        }

        @Override
        public void setErrors(final List<ObjectError> errors) {
            return;
        }


    }
}
