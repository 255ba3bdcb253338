/*
 * Defines a validator for a batch of data objects, together with the settings it carries: the
 * validation rule, the entity name, insert versus update mode, uniqueness scope, the repository
 * and the database existence checks. Callers pass objects to validate, which gathers the arguments
 * into one list and returns a ValidationErrors. The default list check reports no errors, so
 * implementations must supply the real checks. Skipping is set with setSkipValidation and must be
 * cleared afterwards with removeSkipValidation.
 */
package com.lc.ibps.base.framework.validation;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * 数据校验器定义。
 *
 * @param <TValidation> 数据校验信息
 */
public interface IValidator<TValidation extends Validation> {

	/**
	 * 执行校验。
	 *
	 * <p>若第一个参数本身是List，则直接按该List进行校验。
	 *
	 * @param dataObjects 待校验的数据
	 * @return 校验错误信息
	 */
	default ValidationErrors validate(Object... dataObjects) {
		// When the first argument is itself a List, only that list is validated and any further
		// arguments are ignored. For example, validate(listOfThree, x) checks the three list items
		// but not x.
		if (BeanUtils.isNotEmpty(dataObjects) && BeanUtils.isNotEmpty(dataObjects[0]) && BeanUtils.isInherit(dataObjects[0].getClass(), List.class)) {
			return validate((List<Object>) dataObjects[0]);
		}
		// Otherwise each argument, including a null one, becomes one element of a list backed by
		// the varargs array.
		return validate(Arrays.asList(dataObjects));
	}

	/**
	 * 执行校验。
	 *
	 * @param dataObjects 待校验的数据
	 * @return 校验错误信息
	 */
	default ValidationErrors validate(List<Object> dataObjects) {
		// Returns the shared NO_ERROR instance, which ignores added errors, so callers cannot
		// collect errors into this result.
		return ValidationErrors.NO_ERROR;
	}

	/**
	 * 处理完验证后的操作。
	 */
	default void processAfterInvoke() {

	}

	TValidation getValidation();

	IValidator<?> setValidation(TValidation validation);

	String getFullEntityName();

	void setFullEntityName(String fullEntityName);

	boolean isUpdate();

	void setUpdate(Boolean update);

	/**
	 * 是否进行单条数据计算。
	 */
	Boolean getSingleUniqueValue();

	/**
	 * 设置是否进行单条数据计算。
	 */
	void setSingleUniqueValue(Boolean singleUniqueValue);

	/**
	 * 获取唯一值映射。
	 */
	Map<String, Long> getUniqueValueMap();

	/**
	 * 创建唯一值映射。
	 */
	void createUniqueValueMap();

	/**
	 * 领域上下文数据集唯一值列表。
	 */
	Set<String> getContextUniqueValueSet();

	/**
	 * 设置本次校验时的数据唯一属性列表。
	 *
	 * @param contextUniqueValueSet 唯一值列表
	 */
	void setContextUniqueValueSet(Set<String> contextUniqueValueSet);

	/**
	 * 冲突检查数据库时编辑的执行器。
	 */
	Function<Object, Boolean> getExistInDBExecutionForUpdate();

	/**
	 * 设置冲突检查数据库编辑的执行器。
	 *
	 * @param existInDBExecutionForUpdate 执行器
	 */
	void setExistInDBExecutionForUpdate(Function<Object, Boolean> existInDBExecutionForUpdate);

	/**
	 * 冲突检查数据库时提交的执行器。
	 */
	Function<Object, Boolean> getExistInDBExecutionForInsert();

	/**
	 * 设置冲突检查数据库提交的执行器。
	 *
	 * @param existInDBExecutionForInsert 执行器
	 */
	void setExistInDBExecutionForInsert(Function<Object, Boolean> existInDBExecutionForInsert);

	/**
	 * 返回唯一字段值列表的缓存Key的前缀。
	 */
	String getUniqueValueMapKey();

	/**
	 * 生成唯一值列表的key。
	 */
	String genValueMapKey();

	void setRepository(IRepository repository);

	IRepository getRepository();

	boolean isTenantUnique();

	void setTenantUnique(Boolean tenantUnique);

	/**
	 * 是否跳过校验。
	 *
	 * @return true 跳过校验
	 */
	default boolean isSkipValidation() {
		// By default a call is never skipped.
		return false;
	}

	/**
	 * 设置本次调用跳过校验，与{@link #removeSkipValidation()}配对使用。
	 */
	IValidator<?> setSkipValidation();

	/**
	 * 移除本次跳过校验设置。
	 */
	void removeSkipValidation();

}
