/*
 * Room data access for the ugc_post table: insert, lookup by task_id, load all rows, delete a list
 * and update one post. Room generates the implementation, which the db actions here call on the
 * personal database.
 */
package com.elrinix.biubiu.ugc.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.elrinix.biubiu.ugc.db.entity.UgcPostEntity;

import java.util.List;

@Dao
public interface UgcUploadDao {
    /**
     * Conflict strategy 1 is Room's REPLACE, so inserting a post that conflicts with an existing
     * row overwrites it.
     */
    @Insert(onConflict = 1)
    void insert(UgcPostEntity post);

    /**
     * Returns null when no row has the given task_id.
     */
    @Query("SELECT * FROM ugc_post WHERE task_id == :task_id")
    UgcPostEntity getData(String task_id);

    @Query("SELECT * FROM ugc_post")
    List<UgcPostEntity> loadAllData();

    @Delete
    void deleteData(List<UgcPostEntity> posts);

    @Update
    void updateData(UgcPostEntity post);
}
