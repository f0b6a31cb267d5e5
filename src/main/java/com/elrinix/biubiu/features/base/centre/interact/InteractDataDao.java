/*
 * Room data-access interface for the InteractData table. It offers id lookups (one, a list or all
 * rows), replacing batch inserts, a count, a full clear, an oldest-first trim and a raw-query
 * read.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.RawQuery;

import java.util.List;

@Dao
public interface InteractDataDao {
    public static final String TABLE_NAME = "InteractData";

    @Delete
    void delete(InteractDataEntity... entities);

    @Query("SELECT * FROM InteractData")
    List<InteractDataEntity> getAll();

    @Query("SELECT * FROM InteractData WHERE id IN (:idList)")
    List<InteractDataEntity> getList(List<String> idList);

    /**
     * LIKE makes any '%' or '_' in id act as a wildcard, and SQLite's LIKE ignores ASCII case.
     */
    @Query("SELECT * FROM InteractData WHERE id LIKE :id")
    InteractDataEntity getSingle(String id);

    /**
     * Strategy 1 is Room's REPLACE, so an incoming row whose id already exists overwrites the
     * stored row.
     */
    @Insert(onConflict = 1)
    void insertAll(List<InteractDataEntity> list);

    @Query("DELETE FROM InteractData")
    void cleanUp();

    @Query("SELECT COUNT(*) FROM InteractData")
    int count();

    @RawQuery
    InteractDataEntity getViaQuery(SupportSQLiteQuery query);

    /**
     * This removes every row whose lastSyncTime is among the deleteCount smallest values, so ties
     * can remove more rows. With times 5, 5, 5, 9 and deleteCount 2, all three rows at 5 are
     * deleted.
     */
    @Query("DELETE FROM InteractData WHERE lastSyncTime IN(SELECT lastSyncTime FROM InteractData ORDER BY lastSyncTime ASC LIMIT (:deleteCount))")
    void trim(int deleteCount);
}
