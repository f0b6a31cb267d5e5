/*
 * Room data-access interface for play records. It offers replacing single and batch inserts, a
 * single delete, a full clear, and a read of the 64 most recent plays ordered by playTm, newest
 * first.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface InteractPlayDao {
    public static final String TABLE_NAME = "InteractPlayEntity";

    @Query("DELETE FROM InteractPlayEntity")
    void cleanUp();

    @Delete
    void delete(InteractPlayEntity interactPlayEntity);

    /**
     * Strategy 1 is Room's REPLACE, so a record with the same (playTm, itemId) pair overwrites the
     * stored one.
     */
    @Insert(onConflict = 1)
    void insert(InteractPlayEntity interactPlayEntity);

    @Insert(onConflict = 1)
    void insertAll(List<InteractPlayEntity> list);

    /**
     * Older rows stay in the table but are never returned by this query.
     */
    @Query("SELECT * FROM InteractPlayEntity ORDER BY playTm DESC limit 64")
    List<InteractPlayEntity> queryAll();
}
