/*
 * Supplies the basic and personal database classes and an untyped DAO lookup.
 */
package com.elrinix.biubiu.base.db;

public interface IRocketsDBMgrWrapper {

    Class getBasicDB();

    Class getPersonalDB();

    Object getDao(Class<?> clz);
}
