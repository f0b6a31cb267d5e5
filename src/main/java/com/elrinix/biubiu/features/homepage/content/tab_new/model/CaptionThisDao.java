/*
 * Room DAO over the caption cache table, used to replace the cached list wholesale and to read
 * back the newest entries.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new.model;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface CaptionThisDao {
    String TABLE_NAME = "CaptionThisEntity";

    /**
     * Caps the cache read at seven rows, with the latest reqtime first and sortIndex ascending
     * within one reqtime.
     */
    @Query("SELECT * FROM " + TABLE_NAME + " ORDER BY reqtime DESC,sortIndex ASC limit 7")
    List<CaptionThisEntity> getAll();

    @Query("SELECT * FROM " + TABLE_NAME + " WHERE id IN (:idList)")
    List<CaptionThisEntity> getList(List<String> idList);

    @Query("SELECT COUNT(*) FROM " + TABLE_NAME)
    int count();

    /**
     * LIKE makes % and _ in the id act as wildcards.
     */
    @Query("SELECT * FROM " + TABLE_NAME + " WHERE id LIKE :id")
    CaptionThisEntity getSingle(String id);

    /**
     * Rows whose id already exists are overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CaptionThisEntity> entities);

    @Delete
    void delete(CaptionThisEntity... entities);

    @Query("DELETE FROM " + TABLE_NAME)
    void cleanUp();
}
