package com.elrinix.biubiu.common.db;

import com.elrinix.biubiu.base.db.IDataBase;
import com.elrinix.biubiu.base.db.IRocketsDBMgrWrapper;

import java.lang.reflect.Method;

public final class DaoLocator implements IRocketsDBMgrWrapper {
    @Override
    public Object getDao(Class<?> clazz) {
        return null;
    }

    @Override
    public Class getBasicDB() {
        return IBasicDataBase.class;
    }

    @Override
    public Class getPersonalDB() {
        return IPersonalDataBase.class;
    }

    /**
     * find the first declared method of the db whose return type matches, and return the result of invoking it
     * Caution!!! only suitable for methods with NO parameter
     */
    public static <T> T findDaoByReturnType(IDataBase db, Class<T> returnType) {
        T dao = null;
        // Only methods declared on the runtime class itself are searched, not inherited ones.
        // Their order is unspecified, so if two methods return the same type, which one is picked
        // is not fixed.
        Method[] methods = db.getClass().getDeclaredMethods();
        Method matchedMtd = null;
        for (Method mtd : methods) {
            // Exact type match only; a method returning a subtype or supertype of returnType is
            // skipped.
            if (mtd.getReturnType().equals(returnType)) {
                matchedMtd = mtd;
                break;
            }
        }

        if (matchedMtd != null) {
            try {
                // Called with no arguments. A failed call is printed and null is returned, the
                // same as when nothing matches.
                dao = (T) matchedMtd.invoke(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return dao;
    }
}
