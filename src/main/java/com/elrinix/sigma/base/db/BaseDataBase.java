/*
 * Room database base type; each concrete subclass exposes a static CREATOR that DataBaseProvider
 * reads to build instances by name.
 */
package com.elrinix.sigma.base.db;

import android.arch.persistence.room.RoomDatabase;

/**
 * 可由{@link DataBaseProvider}注册和获取的数据库基类
 */
public abstract class BaseDataBase extends RoomDatabase{

    /**
     * 根据数据库名创建数据库实例, 具体的数据库类需要以静态字段CREATOR的形式提供
     */
    public interface DBCreator<T extends BaseDataBase> {
        T create(String name);
    }
}
