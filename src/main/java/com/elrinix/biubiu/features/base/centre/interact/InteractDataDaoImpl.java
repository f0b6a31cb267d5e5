/*
 * Stores InteractDataEntity rows in the InteractData table through a Room RoomDatabase. On write,
 * the nested InteractBean → VoteCountBean → VoteInfoBean chain is flattened into columns 3–12; on
 * read, the same nesting is rebuilt from those columns. Write methods (insertAll, delete, cleanUp,
 * trim) each run inside a transaction on the shared __db, reusing adapters and statements that the
 * constructor builds once. Read methods bind a pooled RoomSQLiteQuery, map cursor rows into new
 * entities, then close the cursor and release the query in finally. A nested object comes back as
 * null whenever every column it covers is NULL.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.elrinix.biubiu.features.base.card.bean.InteractBean;
import com.elrinix.biubiu.features.base.card.bean.VoteCountBean;
import com.elrinix.biubiu.features.base.card.bean.VoteInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements InteractDataDao with one prebuilt adapter or shared statement per write operation;
 * all of them are tied to the single database passed to the constructor.
 */
public final class InteractDataDaoImpl implements InteractDataDao {
  /**
   * Every transaction, query and compiled statement in this class goes through this one database
   * instance.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so an entity whose key collides with a stored row overwrites that row
   * instead of making the insert fail.
   */
  private final EntityInsertionAdapter __insertionAdapterOfInteractDataEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfInteractDataEntity;

  /**
   * Compiled once on first acquire and reused; each acquire must be paired with a release so the
   * next caller can take it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Holds the trim DELETE, whose only parameter is the LIMIT; it is reused across calls the same
   * way as the delete-all statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfTrim;

  public InteractDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInteractDataEntity = new EntityInsertionAdapter<InteractDataEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes used below: 1 is id, 2 is lastSyncTime, 3–9
        // are the InteractBean counters, 10 is optionInfo, and 11–12 are voteId and totalCount.
        return "INSERT OR REPLACE INTO `InteractData`(`id`,`lastSyncTime`,`likeCount`,`playCount`,`commentCount`,`shareCount`,`unlikeCount`,`likeStatus`,`rebiuCount`,`optionInfo`,`voteId`,`totalCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InteractDataEntity value) {
        // A null id is written as SQL NULL rather than throwing; reads then return a null id for
        // that row.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // lastSyncTime is a primitive, so it is always bound as a number; trim orders rows by this
        // value.
        stmt.bindLong(2, value.getLastSyncTime());
        // The nested bean has no table of its own; its fields become columns 3–12. When it is
        // null, every one of those columns is bound NULL in the else branch, which is the state
        // the read paths map back to a null bean.
        final InteractBean _tmpInteractBean = value.getInteractBean();
        if (_tmpInteractBean != null) {
          stmt.bindLong(3, _tmpInteractBean.getLikeCount());
          stmt.bindLong(4, _tmpInteractBean.getPlayCount());
          stmt.bindLong(5, _tmpInteractBean.getCommentCount());
          stmt.bindLong(6, _tmpInteractBean.getShareCount());
          stmt.bindLong(7, _tmpInteractBean.getUnlikeCount());
          // likeStatus is bound as a long but read back with getInt, so values outside int range
          // do not round-trip unchanged.
          stmt.bindLong(8, _tmpInteractBean.getLikeStatus());
          stmt.bindLong(9, _tmpInteractBean.getRebiuCount());
          // When the vote part is missing, columns 10–12 are all NULL, and the readers then
          // rebuild the bean with a null VoteCountBean.
          final VoteCountBean _tmpVoteCount = _tmpInteractBean.getVoteCount();
          if (_tmpVoteCount != null) {
            if (_tmpVoteCount.getOptionInfo() == null) {
              stmt.bindNull(10);
            } else {
              stmt.bindString(10, _tmpVoteCount.getOptionInfo());
            }
            // A VoteCountBean without VoteInfoBean keeps its optionInfo but NULLs columns 11 and
            // 12; on read it comes back with a null VoteInfoBean, provided optionInfo was
            // non-null.
            final VoteInfoBean _tmpVoteInfo = _tmpVoteCount.getVoteInfo();
            if (_tmpVoteInfo != null) {
              if (_tmpVoteInfo.getVoteId() == null) {
                stmt.bindNull(11);
              } else {
                stmt.bindString(11, _tmpVoteInfo.getVoteId());
              }
              stmt.bindLong(12, _tmpVoteInfo.getTotalCount());
            } else {
              stmt.bindNull(11);
              stmt.bindNull(12);
            }
          } else {
            stmt.bindNull(10);
            stmt.bindNull(11);
            stmt.bindNull(12);
          }
        } else {
          // All ten nested columns must be NULL here; the readers treat the bean as absent only
          // when every one of them is NULL.
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
        }
      }
    };
    this.__deletionAdapterOfInteractDataEntity = new EntityDeletionOrUpdateAdapter<InteractDataEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches rows on id alone; the entity's other fields are ignored when deleting.
        return "DELETE FROM `InteractData` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InteractDataEntity value) {
        // With a null id the WHERE clause becomes id = NULL, which never matches in SQL, so such
        // an entity deletes nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row with no condition; it runs through cleanUp.
        final String _query = "DELETE FROM InteractData";
        return _query;
      }
    };
    this.__preparedStmtOfTrim = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes each row whose lastSyncTime is among the count smallest values. Ties can remove
        // more than count rows: with times 10, 10, 20 and count 1, the subquery yields {10}, and
        // both rows with time 10 are deleted. A count of 0 deletes nothing, and in SQLite a
        // negative LIMIT means no limit, so a negative count deletes every row.
        final String _query = "DELETE FROM InteractData WHERE lastSyncTime IN(SELECT lastSyncTime FROM InteractData ORDER BY lastSyncTime ASC LIMIT (?))";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<InteractDataEntity> interactDataEntityList) {
    // The whole list is inserted in one transaction; if any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back every row of the batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfInteractDataEntity.insert(interactDataEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(InteractDataEntity... interactDataEntityList) {
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the id-based DELETE once per entity; the transaction makes
      // the set of deletions all-or-nothing.
      __deletionAdapterOfInteractDataEntity.handleMultiple(interactDataEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void cleanUp() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void trim(int count) {
    // Same acquire, transaction and release order as cleanUp; release must stay in finally so the
    // shared statement is not left held.
    final SupportSQLiteStatement _stmt = __preparedStmtOfTrim.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Binds count to the single LIMIT (?) placeholder in the subquery.
      _stmt.bindLong(_argIndex, count);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfTrim.release(_stmt);
    }
  }

  @Override
  public InteractDataEntity getSingle(String id) {
    // The match uses LIKE, not =, so % and _ inside id act as wildcards, and SQLite's LIKE ignores
    // ASCII case by default; only the first matching row is mapped. A null id binds NULL, matches
    // nothing, and the method returns null.
    final String _sql = "SELECT * FROM InteractData WHERE id LIKE ?";
    // Takes a pooled query sized for one argument; it is returned to the pool by release() in the
    // finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once before reading rows; getColumnIndexOrThrow fails if the
      // table lacks any expected column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLastSyncTime = _cursor.getColumnIndexOrThrow("lastSyncTime");
      final int _cursorIndexOfLikeCount = _cursor.getColumnIndexOrThrow("likeCount");
      final int _cursorIndexOfPlayCount = _cursor.getColumnIndexOrThrow("playCount");
      final int _cursorIndexOfCommentCount = _cursor.getColumnIndexOrThrow("commentCount");
      final int _cursorIndexOfShareCount = _cursor.getColumnIndexOrThrow("shareCount");
      final int _cursorIndexOfUnlikeCount = _cursor.getColumnIndexOrThrow("unlikeCount");
      final int _cursorIndexOfLikeStatus = _cursor.getColumnIndexOrThrow("likeStatus");
      final int _cursorIndexOfRebiuCount = _cursor.getColumnIndexOrThrow("rebiuCount");
      final int _cursorIndexOfOptionInfo = _cursor.getColumnIndexOrThrow("optionInfo");
      final int _cursorIndexOfVoteId = _cursor.getColumnIndexOrThrow("voteId");
      final int _cursorIndexOfTotalCount = _cursor.getColumnIndexOrThrow("totalCount");
      final InteractDataEntity _result;
      // No matching row gives a null result, not an empty entity.
      if(_cursor.moveToFirst()) {
        final InteractBean _tmpInteractBean;
        // The InteractBean is built only if at least one of its ten columns is non-NULL, which
        // reverses the all-NULL binding done on insert for a null bean.
        if (!((_cursor.isNull(_cursorIndexOfLikeCount) && _cursor.isNull(_cursorIndexOfPlayCount) && _cursor.isNull(_cursorIndexOfCommentCount) && _cursor.isNull(_cursorIndexOfShareCount) && _cursor.isNull(_cursorIndexOfUnlikeCount) && _cursor.isNull(_cursorIndexOfLikeStatus) && _cursor.isNull(_cursorIndexOfRebiuCount) && _cursor.isNull(_cursorIndexOfOptionInfo) && _cursor.isNull(_cursorIndexOfVoteId) && _cursor.isNull(_cursorIndexOfTotalCount))))
        {
          final VoteCountBean _tmpVoteCount;
          // VoteCountBean exists only when optionInfo, voteId or totalCount is non-NULL;
          // VoteInfoBean below needs voteId or totalCount to be non-NULL.
          if (!(_cursor.isNull(_cursorIndexOfOptionInfo) && _cursor.isNull(_cursorIndexOfVoteId) && _cursor.isNull(_cursorIndexOfTotalCount)))
          {
            final VoteInfoBean _tmpVoteInfo;
            if (!(_cursor.isNull(_cursorIndexOfVoteId) && _cursor.isNull(_cursorIndexOfTotalCount)))
            {
              _tmpVoteInfo = new VoteInfoBean();
              _tmpVoteInfo.setVoteId(_cursor.getString(_cursorIndexOfVoteId));
              _tmpVoteInfo.setTotalCount(_cursor.getLong(_cursorIndexOfTotalCount));
            }
            else  {
              _tmpVoteInfo = null;
            }
            // optionInfo may still be NULL here if only the vote-info columns held values, in
            // which case setOptionInfo receives null.
            _tmpVoteCount = new VoteCountBean();
            _tmpVoteCount.setOptionInfo(_cursor.getString(_cursorIndexOfOptionInfo));
            _tmpVoteCount.setVoteInfo(_tmpVoteInfo);
          }
          else  {
            _tmpVoteCount = null;
          }
          // The counter columns are read unconditionally once the bean exists, even if some of
          // them are NULL in this row.
          _tmpInteractBean = new InteractBean();
          _tmpInteractBean.setLikeCount(_cursor.getLong(_cursorIndexOfLikeCount));
          _tmpInteractBean.setPlayCount(_cursor.getLong(_cursorIndexOfPlayCount));
          _tmpInteractBean.setCommentCount(_cursor.getLong(_cursorIndexOfCommentCount));
          _tmpInteractBean.setShareCount(_cursor.getLong(_cursorIndexOfShareCount));
          _tmpInteractBean.setUnlikeCount(_cursor.getLong(_cursorIndexOfUnlikeCount));
          // likeStatus is read as an int, matching setLikeStatus, although it was written with
          // bindLong.
          _tmpInteractBean.setLikeStatus(_cursor.getInt(_cursorIndexOfLikeStatus));
          _tmpInteractBean.setRebiuCount(_cursor.getLong(_cursorIndexOfRebiuCount));
          _tmpInteractBean.setVoteCount(_tmpVoteCount);
        }
        else  {
          _tmpInteractBean = null;
        }
        // id and lastSyncTime are copied from every found row, whether or not the nested bean
        // exists.
        _result = new InteractDataEntity();
        _result.setId(_cursor.getString(_cursorIndexOfId));
        _result.setLastSyncTime(_cursor.getLong(_cursorIndexOfLastSyncTime));
        _result.setInteractBean(_tmpInteractBean);
      } else {
        _result = null;
      }
      // The cursor is closed and the pooled query released in finally, so both are freed even when
      // mapping throws.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<InteractDataEntity> getList(List<String> idList) {
    // Builds the SQL with one placeholder per id; for example, three ids give "SELECT * FROM
    // InteractData WHERE id IN (?,?,?)".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM InteractData WHERE id IN (");
    // idList must not be null, since size() is called on it; an empty list yields IN (), which
    // SQLite accepts and which matches no rows.
    final int _inputSize = idList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size, because the IN placeholders are the query's only
    // parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in list order starting at index 1; a null element binds NULL, which never
    // matches in IN.
    for (String _item : idList) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLastSyncTime = _cursor.getColumnIndexOrThrow("lastSyncTime");
      final int _cursorIndexOfLikeCount = _cursor.getColumnIndexOrThrow("likeCount");
      final int _cursorIndexOfPlayCount = _cursor.getColumnIndexOrThrow("playCount");
      final int _cursorIndexOfCommentCount = _cursor.getColumnIndexOrThrow("commentCount");
      final int _cursorIndexOfShareCount = _cursor.getColumnIndexOrThrow("shareCount");
      final int _cursorIndexOfUnlikeCount = _cursor.getColumnIndexOrThrow("unlikeCount");
      final int _cursorIndexOfLikeStatus = _cursor.getColumnIndexOrThrow("likeStatus");
      final int _cursorIndexOfRebiuCount = _cursor.getColumnIndexOrThrow("rebiuCount");
      final int _cursorIndexOfOptionInfo = _cursor.getColumnIndexOrThrow("optionInfo");
      final int _cursorIndexOfVoteId = _cursor.getColumnIndexOrThrow("voteId");
      final int _cursorIndexOfTotalCount = _cursor.getColumnIndexOrThrow("totalCount");
      // Rows come back in whatever order SQLite returns them, not in idList order; ids with no row
      // are absent, and a repeated id still matches its row only once.
      final List<InteractDataEntity> _result = new ArrayList<InteractDataEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row, including the
      // first.
      while(_cursor.moveToNext()) {
        final InteractDataEntity _item_1;
        final InteractBean _tmpInteractBean;
        // Uses the same nullness rules as getSingle for the bean, the vote count and the vote
        // info.
        if (!((_cursor.isNull(_cursorIndexOfLikeCount) && _cursor.isNull(_cursorIndexOfPlayCount) && _cursor.isNull(_cursorIndexOfCommentCount) && _cursor.isNull(_cursorIndexOfShareCount) && _cursor.isNull(_cursorIndexOfUnlikeCount) && _cursor.isNull(_cursorIndexOfLikeStatus) && _cursor.isNull(_cursorIndexOfRebiuCount) && _cursor.isNull(_cursorIndexOfOptionInfo) && _cursor.isNull(_cursorIndexOfVoteId) && _cursor.isNull(_cursorIndexOfTotalCount))))
        {
          final VoteCountBean _tmpVoteCount;
          if (!(_cursor.isNull(_cursorIndexOfOptionInfo) && _cursor.isNull(_cursorIndexOfVoteId) && _cursor.isNull(_cursorIndexOfTotalCount)))
          {
            final VoteInfoBean _tmpVoteInfo;
            if (!(_cursor.isNull(_cursorIndexOfVoteId) && _cursor.isNull(_cursorIndexOfTotalCount)))
            {
              _tmpVoteInfo = new VoteInfoBean();
              _tmpVoteInfo.setVoteId(_cursor.getString(_cursorIndexOfVoteId));
              _tmpVoteInfo.setTotalCount(_cursor.getLong(_cursorIndexOfTotalCount));
            }
            else  {
              _tmpVoteInfo = null;
            }
            _tmpVoteCount = new VoteCountBean();
            _tmpVoteCount.setOptionInfo(_cursor.getString(_cursorIndexOfOptionInfo));
            _tmpVoteCount.setVoteInfo(_tmpVoteInfo);
          }
          else  {
            _tmpVoteCount = null;
          }
          _tmpInteractBean = new InteractBean();
          _tmpInteractBean.setLikeCount(_cursor.getLong(_cursorIndexOfLikeCount));
          _tmpInteractBean.setPlayCount(_cursor.getLong(_cursorIndexOfPlayCount));
          _tmpInteractBean.setCommentCount(_cursor.getLong(_cursorIndexOfCommentCount));
          _tmpInteractBean.setShareCount(_cursor.getLong(_cursorIndexOfShareCount));
          _tmpInteractBean.setUnlikeCount(_cursor.getLong(_cursorIndexOfUnlikeCount));
          _tmpInteractBean.setLikeStatus(_cursor.getInt(_cursorIndexOfLikeStatus));
          _tmpInteractBean.setRebiuCount(_cursor.getLong(_cursorIndexOfRebiuCount));
          _tmpInteractBean.setVoteCount(_tmpVoteCount);
        }
        else  {
          _tmpInteractBean = null;
        }
        _item_1 = new InteractDataEntity();
        _item_1.setId(_cursor.getString(_cursorIndexOfId));
        _item_1.setLastSyncTime(_cursor.getLong(_cursorIndexOfLastSyncTime));
        _item_1.setInteractBean(_tmpInteractBean);
        // Each row becomes a new entity; no entity is shared between list entries.
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<InteractDataEntity> getAll() {
    // Loads the whole table with no ordering and no limit; the query has no parameters, so the
    // pooled statement is acquired with 0 arguments.
    final String _sql = "SELECT * FROM InteractData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLastSyncTime = _cursor.getColumnIndexOrThrow("lastSyncTime");
      final int _cursorIndexOfLikeCount = _cursor.getColumnIndexOrThrow("likeCount");
      final int _cursorIndexOfPlayCount = _cursor.getColumnIndexOrThrow("playCount");
      final int _cursorIndexOfCommentCount = _cursor.getColumnIndexOrThrow("commentCount");
      final int _cursorIndexOfShareCount = _cursor.getColumnIndexOrThrow("shareCount");
      final int _cursorIndexOfUnlikeCount = _cursor.getColumnIndexOrThrow("unlikeCount");
      final int _cursorIndexOfLikeStatus = _cursor.getColumnIndexOrThrow("likeStatus");
      final int _cursorIndexOfRebiuCount = _cursor.getColumnIndexOrThrow("rebiuCount");
      final int _cursorIndexOfOptionInfo = _cursor.getColumnIndexOrThrow("optionInfo");
      final int _cursorIndexOfVoteId = _cursor.getColumnIndexOrThrow("voteId");
      final int _cursorIndexOfTotalCount = _cursor.getColumnIndexOrThrow("totalCount");
      // The list is pre-sized to the row count; an empty table returns an empty list, not null.
      final List<InteractDataEntity> _result = new ArrayList<InteractDataEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InteractDataEntity _item;
        final InteractBean _tmpInteractBean;
        // Applies the same three-level null checks as the other readers, so all read paths rebuild
        // entities identically.
        if (!((_cursor.isNull(_cursorIndexOfLikeCount) && _cursor.isNull(_cursorIndexOfPlayCount) && _cursor.isNull(_cursorIndexOfCommentCount) && _cursor.isNull(_cursorIndexOfShareCount) && _cursor.isNull(_cursorIndexOfUnlikeCount) && _cursor.isNull(_cursorIndexOfLikeStatus) && _cursor.isNull(_cursorIndexOfRebiuCount) && _cursor.isNull(_cursorIndexOfOptionInfo) && _cursor.isNull(_cursorIndexOfVoteId) && _cursor.isNull(_cursorIndexOfTotalCount))))
        {
          final VoteCountBean _tmpVoteCount;
          if (!(_cursor.isNull(_cursorIndexOfOptionInfo) && _cursor.isNull(_cursorIndexOfVoteId) && _cursor.isNull(_cursorIndexOfTotalCount)))
          {
            final VoteInfoBean _tmpVoteInfo;
            if (!(_cursor.isNull(_cursorIndexOfVoteId) && _cursor.isNull(_cursorIndexOfTotalCount)))
            {
              _tmpVoteInfo = new VoteInfoBean();
              _tmpVoteInfo.setVoteId(_cursor.getString(_cursorIndexOfVoteId));
              _tmpVoteInfo.setTotalCount(_cursor.getLong(_cursorIndexOfTotalCount));
            }
            else  {
              _tmpVoteInfo = null;
            }
            _tmpVoteCount = new VoteCountBean();
            _tmpVoteCount.setOptionInfo(_cursor.getString(_cursorIndexOfOptionInfo));
            _tmpVoteCount.setVoteInfo(_tmpVoteInfo);
          }
          else  {
            _tmpVoteCount = null;
          }
          _tmpInteractBean = new InteractBean();
          _tmpInteractBean.setLikeCount(_cursor.getLong(_cursorIndexOfLikeCount));
          _tmpInteractBean.setPlayCount(_cursor.getLong(_cursorIndexOfPlayCount));
          _tmpInteractBean.setCommentCount(_cursor.getLong(_cursorIndexOfCommentCount));
          _tmpInteractBean.setShareCount(_cursor.getLong(_cursorIndexOfShareCount));
          _tmpInteractBean.setUnlikeCount(_cursor.getLong(_cursorIndexOfUnlikeCount));
          _tmpInteractBean.setLikeStatus(_cursor.getInt(_cursorIndexOfLikeStatus));
          _tmpInteractBean.setRebiuCount(_cursor.getLong(_cursorIndexOfRebiuCount));
          _tmpInteractBean.setVoteCount(_tmpVoteCount);
        }
        else  {
          _tmpInteractBean = null;
        }
        _item = new InteractDataEntity();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setLastSyncTime(_cursor.getLong(_cursorIndexOfLastSyncTime));
        _item.setInteractBean(_tmpInteractBean);
        _result.add(_item);
      }
      // Cursor and statement are released in finally, as in the other read methods.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    // Counts every row in the table; this is useful for deciding how many rows trim should remove.
    final String _sql = "SELECT COUNT(*) FROM InteractData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always produces one row, so the 0 branch only guards against an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public InteractDataEntity getViaQuery(SupportSQLiteQuery query) {
    // Runs a query supplied by the caller, who keeps ownership of it; this is why only the cursor
    // is closed in finally. Only the first result row is mapped.
    final Cursor _cursor = __db.query(query);
    try {
      InteractDataEntity _result;
      if(_cursor.moveToFirst()) {
        // Columns missing from the raw query's result have index -1 and are skipped.
        final int _cursorIndexOfId = _cursor.getColumnIndex("id");
        final int _cursorIndexOfLastSyncTime = _cursor.getColumnIndex("lastSyncTime");
        final int _cursorIndexOfLikeCount = _cursor.getColumnIndex("likeCount");
        final int _cursorIndexOfPlayCount = _cursor.getColumnIndex("playCount");
        final int _cursorIndexOfCommentCount = _cursor.getColumnIndex("commentCount");
        final int _cursorIndexOfShareCount = _cursor.getColumnIndex("shareCount");
        final int _cursorIndexOfUnlikeCount = _cursor.getColumnIndex("unlikeCount");
        final int _cursorIndexOfLikeStatus = _cursor.getColumnIndex("likeStatus");
        final int _cursorIndexOfRebiuCount = _cursor.getColumnIndex("rebiuCount");
        final int _cursorIndexOfOptionInfo = _cursor.getColumnIndex("optionInfo");
        final int _cursorIndexOfVoteId = _cursor.getColumnIndex("voteId");
        final int _cursorIndexOfTotalCount = _cursor.getColumnIndex("totalCount");
        final InteractBean _tmpInteractBean;
        // A column missing from the result is treated like a NULL column, so a query that selects
        // only id and lastSyncTime yields an entity whose InteractBean is null.
        if (!(((_cursorIndexOfLikeCount == -1 || _cursor.isNull( _cursorIndexOfLikeCount)) && (_cursorIndexOfPlayCount == -1 || _cursor.isNull( _cursorIndexOfPlayCount)) && (_cursorIndexOfCommentCount == -1 || _cursor.isNull( _cursorIndexOfCommentCount)) && (_cursorIndexOfShareCount == -1 || _cursor.isNull( _cursorIndexOfShareCount)) && (_cursorIndexOfUnlikeCount == -1 || _cursor.isNull( _cursorIndexOfUnlikeCount)) && (_cursorIndexOfLikeStatus == -1 || _cursor.isNull( _cursorIndexOfLikeStatus)) && (_cursorIndexOfRebiuCount == -1 || _cursor.isNull( _cursorIndexOfRebiuCount)) && (_cursorIndexOfOptionInfo == -1 || _cursor.isNull( _cursorIndexOfOptionInfo)) && (_cursorIndexOfVoteId == -1 || _cursor.isNull( _cursorIndexOfVoteId)) && (_cursorIndexOfTotalCount == -1 || _cursor.isNull( _cursorIndexOfTotalCount)))))
        {
          final VoteCountBean _tmpVoteCount;
          if (!((_cursorIndexOfOptionInfo == -1 || _cursor.isNull( _cursorIndexOfOptionInfo)) && (_cursorIndexOfVoteId == -1 || _cursor.isNull( _cursorIndexOfVoteId)) && (_cursorIndexOfTotalCount == -1 || _cursor.isNull( _cursorIndexOfTotalCount))))
          {
            final VoteInfoBean _tmpVoteInfo;
            if (!((_cursorIndexOfVoteId == -1 || _cursor.isNull( _cursorIndexOfVoteId)) && (_cursorIndexOfTotalCount == -1 || _cursor.isNull( _cursorIndexOfTotalCount))))
            {
              _tmpVoteInfo = new VoteInfoBean();
              // Fields whose columns are missing are not set and keep the bean's own default
              // values.
              if (_cursorIndexOfVoteId != -1) {
                _tmpVoteInfo.setVoteId(_cursor.getString(_cursorIndexOfVoteId));
              }
              if (_cursorIndexOfTotalCount != -1) {
                _tmpVoteInfo.setTotalCount(_cursor.getLong(_cursorIndexOfTotalCount));
              }
            }
            else  {
              _tmpVoteInfo = null;
            }
            _tmpVoteCount = new VoteCountBean();
            if (_cursorIndexOfOptionInfo != -1) {
              _tmpVoteCount.setOptionInfo(_cursor.getString(_cursorIndexOfOptionInfo));
            }
            _tmpVoteCount.setVoteInfo(_tmpVoteInfo);
          }
          else  {
            _tmpVoteCount = null;
          }
          // Each counter is set only when its column is present in the query result; the others
          // stay at their defaults.
          _tmpInteractBean = new InteractBean();
          if (_cursorIndexOfLikeCount != -1) {
            _tmpInteractBean.setLikeCount(_cursor.getLong(_cursorIndexOfLikeCount));
          }
          if (_cursorIndexOfPlayCount != -1) {
            _tmpInteractBean.setPlayCount(_cursor.getLong(_cursorIndexOfPlayCount));
          }
          if (_cursorIndexOfCommentCount != -1) {
            _tmpInteractBean.setCommentCount(_cursor.getLong(_cursorIndexOfCommentCount));
          }
          if (_cursorIndexOfShareCount != -1) {
            _tmpInteractBean.setShareCount(_cursor.getLong(_cursorIndexOfShareCount));
          }
          if (_cursorIndexOfUnlikeCount != -1) {
            _tmpInteractBean.setUnlikeCount(_cursor.getLong(_cursorIndexOfUnlikeCount));
          }
          if (_cursorIndexOfLikeStatus != -1) {
            _tmpInteractBean.setLikeStatus(_cursor.getInt(_cursorIndexOfLikeStatus));
          }
          if (_cursorIndexOfRebiuCount != -1) {
            _tmpInteractBean.setRebiuCount(_cursor.getLong(_cursorIndexOfRebiuCount));
          }
          _tmpInteractBean.setVoteCount(_tmpVoteCount);
        }
        else  {
          _tmpInteractBean = null;
        }
        // An entity is created for the first row even if the query selected neither id nor
        // lastSyncTime.
        _result = new InteractDataEntity();
        if (_cursorIndexOfId != -1) {
          _result.setId(_cursor.getString(_cursorIndexOfId));
        }
        if (_cursorIndexOfLastSyncTime != -1) {
          _result.setLastSyncTime(_cursor.getLong(_cursorIndexOfLastSyncTime));
        }
        _result.setInteractBean(_tmpInteractBean);
      } else {
        // A query with no rows gives null, matching the behaviour of getSingle.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
