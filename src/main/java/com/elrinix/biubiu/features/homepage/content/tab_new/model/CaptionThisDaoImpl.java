/*
 * Caches CaptionThisEntity rows in a Room-managed SQLite table. Each DAO call is turned into bound
 * SQL, and rows are mapped back through the entity's setters. insertAll, delete and cleanUp each
 * run in one transaction, using statement objects built once in the constructor and reused on
 * later calls. Each read borrows a pooled RoomSQLiteQuery, binds its arguments and walks the
 * cursor. A finally block closes the cursor and returns the query even when mapping throws. getAll
 * returns at most seven rows, newest request time first.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new.model;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CaptionThisDaoImpl implements CaptionThisDao {
    /**
     * Every read runs against this database, and every write is wrapped in its
     * beginTransaction/endTransaction pair.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfCaptionThisEntity;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCaptionThisEntity;

    /**
     * cleanUp must release this statement after each acquire so the next call can reuse the
     * compiled statement rather than build a new one.
     */
    private final SharedSQLiteStatement __preparedStmtOfCleanUp;

    public CaptionThisDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The column list fixes the bind positions: id=1, itemType=2, reqtime=3, sortIndex=4,
        // beanJson=5, and bind must keep that order. OR REPLACE means an existing id is
        // overwritten with the new row instead of failing. Within one list, the last entity with a
        // given id wins.
        this.__insertionAdapterOfCaptionThisEntity = new EntityInsertionAdapter<com.elrinix.biubiu.features.homepage.content.tab_new.model.CaptionThisEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `CaptionThisEntity`(`id`,`itemType`,`reqtime`,`sortIndex`,`beanJson`) VALUES (?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, CaptionThisEntity value) {
                // Android's bindString does not accept null, so null strings go through bindNull;
                // beanJson below is handled the same way.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                stmt.bindLong(2, value.getItemType());
                stmt.bindLong(3, value.getReqtime());
                stmt.bindLong(4, value.getSortIndex());
                if (value.getBeanJson() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getBeanJson());
                }
            }
        };
        // Only the id is bound, so a row is deleted by primary key alone and the entity's other
        // fields play no part.
        this.__deletionAdapterOfCaptionThisEntity = new EntityDeletionOrUpdateAdapter<com.elrinix.biubiu.features.homepage.content.tab_new.model.CaptionThisEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `CaptionThisEntity` WHERE `id` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, CaptionThisEntity value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.__preparedStmtOfCleanUp = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM CaptionThisEntity";
            }
        };
    }

    @Override
    public void insertAll(List<CaptionThisEntity> captionThisEntities) {
        // One transaction covers the whole list. If any row throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row of this call.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCaptionThisEntity.insert(captionThisEntities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(CaptionThisEntity... captionThisEntities) {
        __db.beginTransaction();
        try {
            // handleMultiple binds and runs the delete once per entity; an id with no row affects
            // nothing.
            __deletionAdapterOfCaptionThisEntity.handleMultiple(captionThisEntities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void cleanUp() {
        // The statement is acquired before the transaction and released only after endTransaction.
        // This keeps it out of other callers' hands while it is in use.
        final SupportSQLiteStatement __sqLiteStatement = __preparedStmtOfCleanUp.acquire();
        __db.beginTransaction();
        try {
            __sqLiteStatement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfCleanUp.release(__sqLiteStatement);
        }
    }

    @Override
    public CaptionThisEntity getSingle(String id) {
        // With LIKE, SQLite ignores ASCII letter case and treats % and _ in id as wildcards, so
        // several rows can match; only the first is returned. A null id binds NULL, which LIKE
        // never matches, so the result is null.
        final String _sql = "SELECT * FROM CaptionThisEntity WHERE id LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before any row is read;
            // getColumnIndexOrThrow throws if a column is missing instead of reading the wrong
            // one.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfItemType = _cursor.getColumnIndexOrThrow("itemType");
            final int _cursorIndexOfReqtime = _cursor.getColumnIndexOrThrow("reqtime");
            final int _cursorIndexOfSortIndex = _cursor.getColumnIndexOrThrow("sortIndex");
            final int _cursorIndexOfBeanJson = _cursor.getColumnIndexOrThrow("beanJson");
            final CaptionThisEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new CaptionThisEntity();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _result.setId(_tmpId);
                final int _tmpItemType;
                _tmpItemType = _cursor.getInt(_cursorIndexOfItemType);
                _result.setItemType(_tmpItemType);
                final long _tmpReqtime;
                _tmpReqtime = _cursor.getLong(_cursorIndexOfReqtime);
                _result.setReqtime(_tmpReqtime);
                final int _tmpSortIndex;
                _tmpSortIndex = _cursor.getInt(_cursorIndexOfSortIndex);
                _result.setSortIndex(_tmpSortIndex);
                final String _tmpBeanJson;
                _tmpBeanJson = _cursor.getString(_cursorIndexOfBeanJson);
                _result.setBeanJson(_tmpBeanJson);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released back to Room's pool on every path,
            // including exceptions; the query must not be used after release.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CaptionThisEntity> getList(List<String> idList) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The IN list is built per call because its length varies. For ids [a, b, c],
        // appendPlaceholders writes IN (?,?,?) and the loop below binds a, b, c to positions 1 to
        // 3. A null idList throws at size(). An empty list gives IN (), which SQLite accepts and
        // which matches no rows.
        _stringBuilder.append("SELECT * FROM CaptionThisEntity WHERE id IN (");
        final int _inputSize = idList.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : idList) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfItemType = _cursor.getColumnIndexOrThrow("itemType");
            final int _cursorIndexOfReqtime = _cursor.getColumnIndexOrThrow("reqtime");
            final int _cursorIndexOfSortIndex = _cursor.getColumnIndexOrThrow("sortIndex");
            final int _cursorIndexOfBeanJson = _cursor.getColumnIndexOrThrow("beanJson");
            // The list is presized to the row count. No ORDER BY is applied, so rows need not
            // follow idList order, and a repeated id still yields one row.
            List<CaptionThisEntity> _result = new ArrayList<CaptionThisEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CaptionThisEntity _item_1;
                _item_1 = new CaptionThisEntity();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item_1.setId(_tmpId);
                final int _tmpItemType;
                _tmpItemType = _cursor.getInt(_cursorIndexOfItemType);
                _item_1.setItemType(_tmpItemType);
                final long _tmpReqtime;
                _tmpReqtime = _cursor.getLong(_cursorIndexOfReqtime);
                _item_1.setReqtime(_tmpReqtime);
                final int _tmpSortIndex;
                _tmpSortIndex = _cursor.getInt(_cursorIndexOfSortIndex);
                _item_1.setSortIndex(_tmpSortIndex);
                final String _tmpBeanJson;
                _tmpBeanJson = _cursor.getString(_cursorIndexOfBeanJson);
                _item_1.setBeanJson(_tmpBeanJson);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CaptionThisEntity> getAll() {
        // The newest batch comes first, in server order within the batch. Example: batch A at
        // reqtime 100 with sortIndex 0..6 and batch B at 200 with 0..2 give B0, B1, B2, A0, A1,
        // A2, A3, then stop at seven rows.
        final String _sql = "SELECT * FROM CaptionThisEntity ORDER BY reqtime DESC,sortIndex ASC limit 7";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfItemType = _cursor.getColumnIndexOrThrow("itemType");
            final int _cursorIndexOfReqtime = _cursor.getColumnIndexOrThrow("reqtime");
            final int _cursorIndexOfSortIndex = _cursor.getColumnIndexOrThrow("sortIndex");
            final int _cursorIndexOfBeanJson = _cursor.getColumnIndexOrThrow("beanJson");
            List<CaptionThisEntity> _result = new ArrayList<CaptionThisEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CaptionThisEntity _item;
                _item = new CaptionThisEntity();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.setId(_tmpId);
                final int _tmpItemType;
                _tmpItemType = _cursor.getInt(_cursorIndexOfItemType);
                _item.setItemType(_tmpItemType);
                final long _tmpReqtime;
                _tmpReqtime = _cursor.getLong(_cursorIndexOfReqtime);
                _item.setReqtime(_tmpReqtime);
                final int _tmpSortIndex;
                _tmpSortIndex = _cursor.getInt(_cursorIndexOfSortIndex);
                _item.setSortIndex(_tmpSortIndex);
                final String _tmpBeanJson;
                _tmpBeanJson = _cursor.getString(_cursorIndexOfBeanJson);
                _item.setBeanJson(_tmpBeanJson);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int count() {
        final String _sql = "SELECT COUNT(*) FROM CaptionThisEntity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // COUNT(*) yields one row, so moveToFirst normally succeeds; the else branch returns 0
            // if it does not.
            if (_cursor.moveToFirst()) {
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
}
