/*
 * Implements TrendingTopicDao over a Room database: each call becomes SQLite statements, and rows
 * are mapped to TrendingTopicEntity through its setters. Insert, delete and clear each run in one
 * transaction, using statements built once in the constructor. Reads borrow a query from Room's
 * pool per call and return it, with the cursor closed, in finally blocks. Most SQL takes the table
 * name from TrendingTopicDao.TABLE_NAME. The insert and delete-by-id statements spell the name
 * out, so a rename must touch them as well.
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
public final class TrendingTopicDaoImpl implements TrendingTopicDao {
    /**
     * All statements and queries run on this database; writes also rely on its transaction calls.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfTrendingTopicEntity;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTrendingTopicEntity;

    /**
     * Compiled once and reused; cleanUp must release it after each acquire so later calls can take
     * it again.
     */
    private final SharedSQLiteStatement __preparedStmtOfCleanUp;

    public TrendingTopicDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The column order differs from the entity field order on purpose: positions are id=1,
        // itemType=2, sortIndex=3, reqTime=4, beanJson=5, and bind must match them. OR REPLACE
        // overwrites any row that already has the same id.
        this.__insertionAdapterOfTrendingTopicEntity = new EntityInsertionAdapter<com.elrinix.biubiu.features.homepage.content.tab_new.model.TrendingTopicEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `TrendingTopicEntity`(`id`,`itemType`,`sortIndex`,`reqTime`,`beanJson`) VALUES (?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, TrendingTopicEntity value) {
                // Null strings are bound with bindNull because bindString does not accept null.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                stmt.bindLong(2, value.getItemType());
                stmt.bindLong(3, value.getSortIndex());
                stmt.bindLong(4, value.getReqTime());
                if (value.getBeanJson() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getBeanJson());
                }
            }
        };
        // Deletes by primary key only; the rest of each passed entity is ignored.
        this.__deletionAdapterOfTrendingTopicEntity = new EntityDeletionOrUpdateAdapter<com.elrinix.biubiu.features.homepage.content.tab_new.model.TrendingTopicEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `TrendingTopicEntity` WHERE `id` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, TrendingTopicEntity value) {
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
                // Built from the shared table-name constant when the statement is first created.
                return "DELETE FROM " + TrendingTopicDao.TABLE_NAME;
            }
        };
    }

    @Override
    public void insertAll(List<TrendingTopicEntity> trendingTopicEntities) {
        // If any insert throws, the transaction is never marked successful and endTransaction
        // discards the whole batch.
        __db.beginTransaction();
        try {
            __insertionAdapterOfTrendingTopicEntity.insert(trendingTopicEntities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(TrendingTopicEntity... trendingTopicEntities) {
        __db.beginTransaction();
        try {
            // Runs one bound delete per entity inside the surrounding transaction; an empty array
            // deletes nothing.
            __deletionAdapterOfTrendingTopicEntity.handleMultiple(trendingTopicEntities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void cleanUp() {
        // Released only after endTransaction in the finally block, so the shared statement is free
        // again even when the delete throws.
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
    public TrendingTopicEntity getSingle(String id) {
        // Matching uses LIKE, so ASCII case is ignored and % or _ in id act as wildcards. When
        // several rows match, only the first is returned; a null id matches nothing.
        final String _sql = "SELECT * FROM " + TABLE_NAME + " WHERE id LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Columns are resolved by name once per query; a missing column throws instead of
            // silently misreading.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfItemType = _cursor.getColumnIndexOrThrow("itemType");
            final int _cursorIndexOfSortIndex = _cursor.getColumnIndexOrThrow("sortIndex");
            final int _cursorIndexOfReqTime = _cursor.getColumnIndexOrThrow("reqTime");
            final int _cursorIndexOfBeanJson = _cursor.getColumnIndexOrThrow("beanJson");
            final TrendingTopicEntity _result;
            // Returns null when no row matches.
            if (_cursor.moveToFirst()) {
                _result = new TrendingTopicEntity();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _result.setId(_tmpId);
                final int _tmpItemType;
                _tmpItemType = _cursor.getInt(_cursorIndexOfItemType);
                _result.setItemType(_tmpItemType);
                final int _tmpSortIndex;
                _tmpSortIndex = _cursor.getInt(_cursorIndexOfSortIndex);
                _result.setSortIndex(_tmpSortIndex);
                final long _tmpReqTime;
                _tmpReqTime = _cursor.getLong(_cursorIndexOfReqTime);
                _result.setReqTime(_tmpReqTime);
                final String _tmpBeanJson;
                _tmpBeanJson = _cursor.getString(_cursorIndexOfBeanJson);
                _result.setBeanJson(_tmpBeanJson);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<TrendingTopicEntity> getList(List<String> idList) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // For idList [x, y] the SQL becomes SELECT * FROM TrendingTopicEntity WHERE id IN (?,?).
        // An empty list produces IN (), which SQLite accepts and matches nothing; a null list
        // throws at size().
        _stringBuilder.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE id IN (");
        final int _inputSize = idList.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Arguments are bound in list order starting at position 1; a null element binds NULL and
        // matches no row.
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
            final int _cursorIndexOfSortIndex = _cursor.getColumnIndexOrThrow("sortIndex");
            final int _cursorIndexOfReqTime = _cursor.getColumnIndexOrThrow("reqTime");
            final int _cursorIndexOfBeanJson = _cursor.getColumnIndexOrThrow("beanJson");
            // There is no ORDER BY, so results need not follow idList order, and duplicate ids
            // return one row each.
            List<TrendingTopicEntity> _result = new ArrayList<TrendingTopicEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TrendingTopicEntity _item_1;
                _item_1 = new TrendingTopicEntity();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item_1.setId(_tmpId);
                final int _tmpItemType;
                _tmpItemType = _cursor.getInt(_cursorIndexOfItemType);
                _item_1.setItemType(_tmpItemType);
                final int _tmpSortIndex;
                _tmpSortIndex = _cursor.getInt(_cursorIndexOfSortIndex);
                _item_1.setSortIndex(_tmpSortIndex);
                final long _tmpReqTime;
                _tmpReqTime = _cursor.getLong(_cursorIndexOfReqTime);
                _item_1.setReqTime(_tmpReqTime);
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
    public List<TrendingTopicEntity> getAll() {
        // SQLite resolves column names regardless of case, so reqtime here sorts by the reqTime
        // column. The newest reqTime comes first, ties are ordered by sortIndex, and at most seven
        // rows are returned. Example: a batch at 200 with three items precedes a batch at 100,
        // filling the remaining four slots.
        final String _sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY reqtime DESC,sortIndex ASC limit 7";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfItemType = _cursor.getColumnIndexOrThrow("itemType");
            final int _cursorIndexOfSortIndex = _cursor.getColumnIndexOrThrow("sortIndex");
            final int _cursorIndexOfReqTime = _cursor.getColumnIndexOrThrow("reqTime");
            final int _cursorIndexOfBeanJson = _cursor.getColumnIndexOrThrow("beanJson");
            List<TrendingTopicEntity> _result = new ArrayList<TrendingTopicEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TrendingTopicEntity _item;
                _item = new TrendingTopicEntity();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.setId(_tmpId);
                final int _tmpItemType;
                _tmpItemType = _cursor.getInt(_cursorIndexOfItemType);
                _item.setItemType(_tmpItemType);
                final int _tmpSortIndex;
                _tmpSortIndex = _cursor.getInt(_cursorIndexOfSortIndex);
                _item.setSortIndex(_tmpSortIndex);
                final long _tmpReqTime;
                _tmpReqTime = _cursor.getLong(_cursorIndexOfReqTime);
                _item.setReqTime(_tmpReqTime);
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
        final String _sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // COUNT(*) returns a single row; 0 is used only if that row is absent.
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
