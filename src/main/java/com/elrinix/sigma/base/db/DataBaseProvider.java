/*
 * Hands out one cached database object per database name, using the registry passed to setRegistry
 * to resolve an entity's name and the static registry map to resolve its database class.
 * getInstance resolves both and calls createInstance. createInstance returns the cached object for
 * that name, or builds one through the class's static CREATOR, which findCreator reads by
 * reflection and caches per class. All lookups and writes run under one shared lock. Until
 * setRegistry has been called, getInstance returns null.
 */
package com.elrinix.sigma.base.db;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库provider, 根据{@link DataBaseRegistry}的映射创建并缓存数据库实例
 */
public final class DataBaseProvider {

    private static DataBaseRegistry registry;
    /**
     * Keyed by database name, so two entities that resolve to the same name share one instance
     * even if their registered classes differ.
     */
    private static HashMap<String, Object> instances = new HashMap<>();
    /**
     * Creators cached per database class, so reflection on a class happens once.
     */
    private static Map<Class, BaseDataBase.DBCreator> creators = new HashMap<>();
    private static Object lock = new Object();  // 锁

    /**
     * 获取实体类对应的数据库实例
     *
     * @param entity 实体类, 用于查找数据库名和数据库类
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> entity) {
        final Object result;
        synchronized (lock) {
            // With no entity or no registry the result is null rather than an exception.
            if (entity != null && registry != null) {
                String databaseName = registry.resolveName(entity);
                Class clz = DataBaseRegistry.findDataBaseClass(entity);
                result = createInstance(databaseName, clz);
            } else {
                result = null;
            }
            return (T) result;
        }
    }

    public static void setRegistry(DataBaseRegistry registry) {
        synchronized (lock) {
            DataBaseProvider.registry = registry;
        }
    }

    private static Object createInstance(String name, Class clz) {
        final Object instance;

        // An empty or null name, or an entity with no registered class, gives null before the lock
        // is taken.
        if (TextUtils.isEmpty(name) || clz == null) {
            return null;
        } else {
            // Java monitors are reentrant, so taking the lock again here while getInstance already
            // holds it does not block.
            synchronized (lock) {
                instance = instances.get(name);

                if (instance == null) {
                    // creator只依赖数据库类, 按类缓存, 无需数据库实例即可获取
                    BaseDataBase.DBCreator creator = creators.get(clz);

                    if (creator == null) {
                        creator = findCreator(clz);

                        if (creator != null) {
                            creators.put(clz, creator);
                        }
                    }

                    Object created = creator.create(name);

                    // A null from the creator is not cached, so the next call for the same name
                    // asks the creator again.
                    if (created != null) {
                        instances.put(name, created);
                    }

                    return created;
                }

            }

            return instance;
        }
    }

    private static BaseDataBase.DBCreator findCreator(Class<?> clazz) {
        try {
            // getField finds only public fields, inherited ones included, so a CREATOR that is
            // absent or not public lands in the NoSuchFieldException branch below.
            Field field = clazz.getField("CREATOR");
            // An instance field cannot be read with field.get(null).
            if ((field.getModifiers() & Modifier.STATIC) == 0) {
                throw new IllegalArgumentException("DataBase requires the CREATOR object to be static on class " + clazz.getSimpleName());
            } else if (!BaseDataBase.DBCreator.class.isAssignableFrom(field.getType())) {
                throw new IllegalArgumentException("DataBase requires a BaseDataBase.DBCreator object called CREATOR on class " + clazz.getSimpleName());
            } else {
                // get(null) reads the static field's value without needing an instance.
                BaseDataBase.DBCreator creator = (BaseDataBase.DBCreator) field.get(null);
                creators.put(clazz, creator);
                return creator;
            }
        } catch (NoSuchFieldException e) {
            // Every reflective failure is turned into an IllegalArgumentException, so callers of
            // getInstance see one unchecked exception type.
            throw new IllegalArgumentException("DataBase requires the CREATOR object to be static on class " + clazz.getSimpleName());
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("DataBase requires the CREATOR object to be static on class " + clazz.getSimpleName());
        }
    }

}
