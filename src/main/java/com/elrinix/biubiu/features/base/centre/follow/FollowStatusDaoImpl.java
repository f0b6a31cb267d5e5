/*
 * Implements FollowStatusDao over a RoomDatabase with hand-bound SQL. Each write (insert, delete,
 * clear, trim) runs inside a transaction that commits only if the statement finishes, and shared
 * prepared statements are acquired and released around each use. Reads bind arguments into pooled
 * RoomSQLiteQuery objects and walk a Cursor, rebuilding each FollowStatusEntity from id and status
 * before setting lastSyncTime, then close the cursor and release the query in finally. Status is
 * stored as 1 for FOLLOWED and 0 otherwise, and read back through FollowStatusConverter.
 */
package com.elrinix.biubiu.features.base.centre.follow;

import android.arch.persistence.db.SupportSQLiteQuery;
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

public final class FollowStatusDaoImpl implements FollowStatusDao {
    /**
     * Database that every statement and transaction in this class goes through.
     */
    private final RoomDatabase __db;

    /**
     * Insert-or-replace adapter used by insertAll.
     */
    private final EntityInsertionAdapter<FollowStatusEntity> __insertionAdapterOfFollowStatusEntity;

    private final EntityDeletionOrUpdateAdapter<FollowStatusEntity> __deletionAdapterOfFollowStatusEntity;

    /**
     * Shared statements are reused between calls, so every acquire must be paired with a release.
     */
    private final SharedSQLiteStatement __preparedStmtOfCleanUp;

    private final SharedSQLiteStatement __preparedStmtOfTrim;

    public FollowStatusDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFollowStatusEntity = new EntityInsertionAdapter<FollowStatusEntity>(__db) {
            @Override
            public String createQuery() {
                // The column order fixes the bind positions below: 1 is id, 2 is status, 3 is
                // lastSyncTime.
                return "INSERT OR REPLACE INTO `FollowStatus`(`id`,`status`,`lastSyncTime`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FollowStatusEntity value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                final int _tmp;
                // Written as 1 for FOLLOWED and 0 for anything else, including a null status.
                // FollowStatusConverter.toStatus maps these back, so 1 gives FOLLOWED and 0 gives
                // UN_FOLLOWED.
                _tmp = value.getStatus() == FollowStatus.FOLLOWED ? 1 : 0;
                stmt.bindLong(2, _tmp);
                stmt.bindLong(3, value.getLastSyncTime());
            }
        };
        this.__deletionAdapterOfFollowStatusEntity = new EntityDeletionOrUpdateAdapter<FollowStatusEntity>(__db) {
            @Override
            public String createQuery() {
                // Deletion matches on the primary key only; the other fields of the passed entity
                // are ignored.
                return "DELETE FROM `FollowStatus` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FollowStatusEntity value) {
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
                final String _query = "DELETE FROM FollowStatus";
                return _query;
            }
        };
        this.__preparedStmtOfTrim = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The single ? is the LIMIT value bound by trim.
                final String _query = "DELETE FROM FollowStatus WHERE lastSyncTime IN(SELECT lastSyncTime FROM FollowStatus ORDER BY lastSyncTime ASC LIMIT (?))";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(List<FollowStatusEntity> entities) {
        // All entities go in one transaction. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the whole list.
        __db.beginTransaction();
        try {
            __insertionAdapterOfFollowStatusEntity.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(FollowStatusEntity... entities) {
        __db.beginTransaction();
        try {
            // Each entity is deleted by id within the same transaction; ids with no row simply
            // match nothing.
            __deletionAdapterOfFollowStatusEntity.handleMultiple(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void cleanUp() {
        // The statement is taken before the transaction and returned in finally after the
        // transaction ends, so it goes back to the shared pool even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfCleanUp.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfCleanUp.release(_stmt);
        }
    }

    @Override
    public void trim(final int needDelete) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfTrim.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // needDelete is the LIMIT of the subquery. For example, 10 removes the rows whose
            // lastSyncTime is among the 10 oldest values, and 0 removes nothing. A negative LIMIT
            // has no upper bound in SQLite, so it deletes every row.
            _stmt.bindLong(_argIndex, needDelete);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfTrim.release(_stmt);
        }
    }

    @Override
    public FollowStatusEntity getSingle(String id) {
        // In SQLite, LIKE compares ASCII letters case-insensitively and treats % and _ as
        // wildcards.
        final String _sql = "SELECT * FROM FollowStatus WHERE id LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds SQL NULL, which LIKE never matches, so the result is null.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfLastSyncTime = _cursor.getColumnIndexOrThrow("lastSyncTime");
            final FollowStatusEntity _result;
            // Only the first matching row is read, and no match returns null.
            if (_cursor.moveToFirst()) {
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final FollowStatus _tmpStatus;
                _tmpStatus = FollowStatusConverter.toStatus(_cursor.getInt(_cursorIndexOfStatus));
                // lastSyncTime is set after construction because the constructor takes only id and
                // status.
                _result = new FollowStatusEntity(_tmpId, _tmpStatus);
                final long _tmpLastSyncTime;
                _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
                _result.setLastSyncTime(_tmpLastSyncTime);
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
    public List<FollowStatusEntity> getList(List<String> idList) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM FollowStatus WHERE id IN (");
        final int _inputSize = idList.size();
        // One placeholder is written per id. For ["a","b","c"] the SQL becomes "... IN (?,?,?)",
        // and the ids bind to positions 1 to 3 in list order.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : idList) {
            // A null id binds SQL NULL, which IN never matches, so it contributes no rows.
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
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfLastSyncTime = _cursor.getColumnIndexOrThrow("lastSyncTime");
            // Pre-sized to the row count. Row order follows the database, not idList, and ids with
            // no row are simply absent.
            final List<FollowStatusEntity> _result = new ArrayList<FollowStatusEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FollowStatusEntity _item_1;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final FollowStatus _tmpStatus;
                _tmpStatus = FollowStatusConverter.toStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item_1 = new FollowStatusEntity(_tmpId, _tmpStatus);
                final long _tmpLastSyncTime;
                _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
                _item_1.setLastSyncTime(_tmpLastSyncTime);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FollowStatusEntity> getAll() {
        final String _sql = "SELECT * FROM FollowStatus";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfLastSyncTime = _cursor.getColumnIndexOrThrow("lastSyncTime");
            // Same row mapping as getList, over the whole table.
            final List<FollowStatusEntity> _result = new ArrayList<FollowStatusEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FollowStatusEntity _item;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final FollowStatus _tmpStatus;
                _tmpStatus = FollowStatusConverter.toStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item = new FollowStatusEntity(_tmpId, _tmpStatus);
                final long _tmpLastSyncTime;
                _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
                _item.setLastSyncTime(_tmpLastSyncTime);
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
        final String _sql = "SELECT COUNT(*) FROM FollowStatus";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // COUNT(*) returns one row; the 0 fallback covers a cursor that has none.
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

    @Override
    public FollowStatusEntity getViaQuery(SupportSQLiteQuery query) {
        // The caller owns query, so only the cursor is closed here.
        final Cursor _cursor = __db.query(query);
        try {
            FollowStatusEntity _result = null;
            // Only the first row is mapped, and an empty result returns null.
            if (_cursor.moveToFirst()) {
                // getColumnIndex returns -1 for columns not in the projection, so a query that
                // selects a subset still maps. A missing id gives a null id, a missing status
                // gives a null status, and a missing lastSyncTime keeps the entity's default.
                final int _cursorIndexOfId = _cursor.getColumnIndex("id");
                final int _cursorIndexOfStatus = _cursor.getColumnIndex("status");
                final int _cursorIndexOfLastSyncTime = _cursor.getColumnIndex("lastSyncTime");
                final String _tmpId;
                if (_cursorIndexOfId == -1) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final FollowStatus _tmpStatus;
                if (_cursorIndexOfStatus == -1) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = FollowStatusConverter.toStatus(_cursor.getInt(_cursorIndexOfStatus));
                }
                _result = new FollowStatusEntity(_tmpId, _tmpStatus);
                final long _tmpLastSyncTime;
                if (_cursorIndexOfLastSyncTime != -1) {
                    _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
                    _result.setLastSyncTime(_tmpLastSyncTime);
                }
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
