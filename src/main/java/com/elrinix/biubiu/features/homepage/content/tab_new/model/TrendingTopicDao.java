/*
 * Declares the Room queries for the trending-topic cache table. They cover a replace-on-conflict
 * bulk insert, deleting by entity or clearing all rows, lookups by id or id list, the seven newest
 * rows, and a row count.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new.model;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface TrendingTopicDao {
    /**
     * Used by the entity's tableName and by the query strings, so the table is renamed in one
     * place.
     */
    String TABLE_NAME = "TrendingTopicEntity";

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<TrendingTopicEntity> trendingTopicEntities);

    @Delete
    void delete(TrendingTopicEntity... trendingTopicEntities);

    @Query("DELETE FROM " + TABLE_NAME)
    void cleanUp();

    @Query("SELECT * FROM " + TABLE_NAME + " WHERE id LIKE :id")
    TrendingTopicEntity getSingle(String id);

    @Query("SELECT * FROM " + TABLE_NAME + " WHERE id IN (:idList)")
    List<TrendingTopicEntity> getList(List<String> idList);

    @Query("SELECT * FROM " + TABLE_NAME + " ORDER BY reqtime DESC,sortIndex ASC limit 7")
    List<TrendingTopicEntity> getAll();

    @Query("SELECT COUNT(*) FROM " + TABLE_NAME)
    int count();
}
