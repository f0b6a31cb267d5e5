/*
 * Looks up the personal or basic database by handing the class from dbMgrWrapper to the sigma
 * provider, then casts the result to IDataBase.
 */
package com.elrinix.biubiu.base.db;

public final class DataBaseProvider {

    public static IDataBase getPersonalDataBase() {
        return (IDataBase) com.elrinix.sigma.base.db.DataBaseProvider.getInstance(dbMgrWrapper
                .getPersonalDB());
    }

    public static IDataBase getBasicDataBase() {
        return (IDataBase) com.elrinix.sigma.base.db.DataBaseProvider.getInstance(dbMgrWrapper
                .getBasicDB());
    }

    /**
     * Must be assigned before either getter runs, because both read it on every call.
     */
    public static IRocketsDBMgrWrapper dbMgrWrapper;
}
