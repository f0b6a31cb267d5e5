/*
 * Keeps one static entity-to-database-class map shared by all subclasses, while each subclass
 * decides the database name for an entity.
 */
package com.elrinix.sigma.base.db;

import java.util.HashMap;

/**
 * 维护实体类到数据库类的映射表, 由子类根据实体类提供数据库名
 */
public abstract class DataBaseRegistry {
    private static HashMap<Class, Class> map = new HashMap<>();

    /**
     * 根据实体类解析出数据库名
     */
    public abstract String resolveName(Class startClassName);

    /**
     * 用于注册实体类对应的数据库类
     */
    protected static <T extends BaseDataBase> void register(Class entity, Class<T> databaseClass) {
        // A later registration for the same entity replaces the earlier one.
        map.put(entity, databaseClass);
    }

    /**
     * 用于匹配实体类对应的数据库类
     */
    public static Class findDataBaseClass(Class entity) {
        return map.get(entity);
    }

}
