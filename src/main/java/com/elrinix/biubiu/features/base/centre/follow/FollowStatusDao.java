/*
 * Room DAO contract for the FollowStatus table, whose name the entity shares through tableName;
 * FollowStatusDaoImpl carries out these queries.
 */
package com.elrinix.biubiu.features.base.centre.follow;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.RawQuery;

import java.util.List;

@Dao
public interface FollowStatusDao {
    String TABLE_NAME = "FollowStatus";

    @Query("SELECT * FROM " + TABLE_NAME + " WHERE id IN (:idList)")
    List<FollowStatusEntity> getList(List<String> idList);

    @Query("SELECT * FROM " + TABLE_NAME)
    List<FollowStatusEntity> getAll();

    /**
     * A row with an existing id is replaced, so inserting is also how a status gets updated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<FollowStatusEntity> entities);

    @Delete
    void delete(FollowStatusEntity... entities);

    @Query("DELETE FROM " + TABLE_NAME)
    void cleanUp();

    /**
     * Removes every row whose lastSyncTime is among the deleteCount oldest values. Rows sharing a
     * timestamp go together, so more than deleteCount rows can be removed.
     */
    @Query("DELETE FROM " + TABLE_NAME + " WHERE lastSyncTime IN(SELECT lastSyncTime FROM " + TABLE_NAME + " ORDER BY lastSyncTime ASC LIMIT (:deleteCount))")
    void trim(final int deleteCount);

    @Query("SELECT COUNT(*) FROM " + TABLE_NAME)
    int count();

    /**
     * Matches with LIKE, so % and _ in id act as wildcards, and only one matching row is returned.
     */
    @Query("SELECT * FROM " + TABLE_NAME + " WHERE id LIKE :id")
    FollowStatusEntity getSingle(String id);

    @RawQuery
    FollowStatusEntity getViaQuery(SupportSQLiteQuery query);
}
