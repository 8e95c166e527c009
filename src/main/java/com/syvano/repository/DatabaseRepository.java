package com.syvano.repository;

import com.simple.database.dao.core.DaoProvider;

/**
 * 本类为数据仓库, 相当于MVP模式中的Model,用于操作某一实体的DAO
 *
 * @param <T> 泛型实体, 牢记IOC思想, 此处不要与某一实体绑定
 */
public abstract class DatabaseRepository<T> {
    /**
     * Subclasses set this; no DAO is created or injected here.
     */
    protected DaoProvider<T> dao;

}
