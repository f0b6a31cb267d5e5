package com.elrinix.biubiu.features.base.card.datasource;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.RawQuery;

import java.util.List;

/**
 * Room DAO for the cache table. groupId is matched with LIKE, so % and _ in an id act as
 * wildcards. getAll returns at most 8 rows per group, lowest sortIndex first.
 */
@Dao
public interface CacheCardEntityDao {

    String TABLE_NAME = "CacheCardEntity";

    // Query all items with specific conditions.
    // Conditional items can be passed by query arguments.
    // SELECT items FROM CacheCardEntity WHERE xxx=xxx ORDER BY xxx ASC|DESC

    @Query("SELECT * FROM " + TABLE_NAME + " WHERE groupId LIKE :groupId ORDER BY sortIndex " +
            "ASC limit 8")
    List<CacheCardEntity> getAll(String groupId);

    // Query items based on SupportSQLiteQuery.
    // The conditional items can be passed by SimpleSQLiteQuery.setBindArgs().
    // Query must be complete SQL sentence.
    @RawQuery
    CacheCardEntity getViaQuery(SupportSQLiteQuery query);

    // INSERT OR REPLACE INTO CacheCardEntity values(item1, item2, ...);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(CacheCardEntity... entities);

    // INSERT OR REPLACE INTO CacheCardEntity values(item1_1, item1_2, ...), values(item2_1,
    // item2_2, ...) ...;
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CacheCardEntity> entities);

    // DELETE FROM CacheCardEntity
    @Delete
    void delete(CacheCardEntity... entities);

    /**
     * Room deletes each entity by matching its primary key.
     */
    @Delete
    void delete(List<CacheCardEntity> entities);

    // DELETE FROM CacheCardEntity WHERE xxx=xxx
    @Query("DELETE FROM " + TABLE_NAME + " WHERE groupId LIKE :groupId and itemId LIKE :itemId")
    void delete(String groupId, String itemId);

    // DELETE FROM CacheCardEntity WHERE xxx=xxx
    @Query("DELETE FROM " + TABLE_NAME + " WHERE groupId LIKE :groupId")
    void cleanUp(String groupId);
}
