/*
 * Database access used by CacheDataSource: bulk insert, lookup by id list or of all rows, row
 * count, trimming by a number of rows, and full cleanup.
 */
package com.elrinix.biubiu.features.base.centre.base;

import android.arch.persistence.db.SupportSQLiteQuery;

import java.util.List;

public interface IBaseDao<T extends ICentreData> {

    void insertAll(List<T> list);

    List<T> getList(List<String> ids);

    T getSingle(String id);

    T getViaQuery(SupportSQLiteQuery sql);

    List<T> getAll();

    void delete(T... items);

    void trim(int trimCount);

    int count();

    void cleanUp();
}
