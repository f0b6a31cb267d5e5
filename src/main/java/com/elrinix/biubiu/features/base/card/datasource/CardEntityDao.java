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
 * Room DAO for the CardEntity table. groupId is matched with LIKE. getAll returns the whole group
 * in ascending sortIndex order, so the head comes first.
 */
@Dao
public interface CardEntityDao {

  String TABLE_NAME = "CardEntity";

  // Query all items with specific conditions.
  // Conditional items can be passed by query arguments.
  // SELECT items FROM CardEntity WHERE xxx=xxx ORDER BY xxx ASC|DESC
  @Query("SELECT * FROM " + TABLE_NAME + " WHERE groupId LIKE :groupId ORDER BY sortIndex ASC")
  List<CardEntity> getAll(String groupId);


  // Query items based on SupportSQLiteQuery.
  // The conditional items can be passed by SimpleSQLiteQuery.setBindArgs().
  // Query must be complete SQL sentence.
  @RawQuery
  CardEntity getViaQuery(SupportSQLiteQuery query);

  // INSERT OR REPLACE INTO CardEntity values(item1, item2, ...);
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insertAll(CardEntity... entities);

  // DELETE FROM CardEntity
  @Delete
  void delete(CardEntity... entities);

  // DELETE FROM CardEntity WHERE xxx=xxx
  @Query("DELETE FROM " + TABLE_NAME + " WHERE groupId LIKE :groupId")
  void cleanUp(String groupId);
}
