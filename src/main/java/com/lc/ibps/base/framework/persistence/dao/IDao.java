package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.base.framework.validation.IValidator;

import java.util.List;

/**
 * 业务数据操作基类
 *
 */
public interface IDao<PK, P> {

	/**
	 * 获取通用的校验(唯一等)
	 *
	 * @return
	 */
	IValidator uniquePropertyValidator();
	
	/**
	 * 获取通用的校验(唯一等)
	 *
	 * @return
	 */
	IValidator getUniquePropertyValidator();
	
	/**
     * 创建记录
     * @param po
     */
    void create(P po);
 
	/**
	 * mybatis的批量插入
	 * 
	 * @param pos
	 */
	void createMybatisBatch(List<P> pos);

	/**
	 * 创建记录
	 * 
	 * @param key
	 * @param po
	 */
	void createByKey(String key, Object po);

    /**
     * 更新记录
     * @param po   
     */
    void update(P po); 
    
	/**
	 * mybatis的批量更新
	 * 
	 * @param pos
	 */
	void updateMybatisBatch(List<P> pos);

	/**
	 * 根据key更新
	 * 
	 * @param key
	 * @param po
	 */
	void updateByKey(String key, Object po);

    /**
     * 根据主键删除记录
     * @param id
     */
    void delete(PK id);    

	/**
     * 根据主键批量删除记录
	 * @param ids   
	 */
	void deleteByIds(@SuppressWarnings("unchecked") PK... ids);

	/**
	 * 根据参数删除记录
	 * 
	 * @param key
	 * @param po
	 */
	void deleteByKey(String key, Object po); 
}
