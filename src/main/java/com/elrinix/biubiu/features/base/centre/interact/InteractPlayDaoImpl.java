/*
 * Keeps plays whose report failed in the InteractPlayEntity table, using Room statement adapters.
 * Each write method opens a transaction and marks it successful only after the statement has run.
 * It ends the transaction in finally, so an exception rolls the change back. Inserts replace
 * conflicting rows, deletes match on playTm and itemId together, and cleanUp empties the table.
 * queryAll rebuilds entities from at most 64 of the newest rows.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放计数的Dao类，记录未上报成功的播放数据
 */
public final class InteractPlayDaoImpl implements InteractPlayDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<InteractPlayEntity> insertAdapter;

    private final EntityDeletionOrUpdateAdapter<InteractPlayEntity> deleteAdapter;

    private final SharedSQLiteStatement cleanUpStatement;

    public InteractPlayDaoImpl(RoomDatabase database) {
        this.database = database;
        // Bind positions follow the column list in the INSERT text: itemId 1, playTm 2, authorId
        // 3, recoId 4, sourceType 5, playCount 6. A change to one needs the same change in the
        // other.
        this.insertAdapter = new EntityInsertionAdapter<InteractPlayEntity>(database) {
            @Override
            public final String createQuery() {
                // OR REPLACE makes a row that breaks a uniqueness constraint overwrite the stored
                // row instead of failing the insert.
                return "INSERT OR REPLACE INTO `InteractPlayEntity`(`itemId`,`playTm`,"
                        + "`authorId`,`recoId`,`sourceType`,`playCount`) "
                        + "VALUES (?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, InteractPlayEntity value) {
                // Nullable String fields are bound as SQL NULL explicitly; the primitive playTm
                // and playCount are always bound with bindLong.
                if (value.getItemId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getItemId());
                }
                stmt.bindLong(2, value.getPlayTm());
                if (value.getAuthorId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAuthorId());
                }
                if (value.getRecoId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getRecoId());
                }
                if (value.getSourceType() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSourceType());
                }
                stmt.bindLong(6, value.getPlayCount());
            }
        };
        // The row to delete is found by its playTm and itemId only; the entity's other fields are
        // ignored.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<InteractPlayEntity>(database) {
            @Override
            public final String createQuery() {
                return "DELETE FROM `InteractPlayEntity` WHERE `playTm` = ? AND `itemId` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, InteractPlayEntity value) {
                stmt.bindLong(1, value.getPlayTm());
                // A null itemId binds NULL, and `itemId = NULL` is never true in SQL, so in that
                // case no row matches.
                if (value.getItemId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getItemId());
                }
            }
        };
        this.cleanUpStatement = new SharedSQLiteStatement(database) {
            @Override
            public final String createQuery() {
                String _query = "DELETE FROM InteractPlayEntity";
                return _query;
            }
        };
    }

    @Override
    public final void insertAll(List<InteractPlayEntity> entities) {
        // All entities go in one transaction, so either every row is written or, if one insert
        // throws, none are.
        database.beginTransaction();
        try {
            insertAdapter.insert(entities);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final void insert(InteractPlayEntity entity) {
        database.beginTransaction();
        try {
            insertAdapter.insert(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final void delete(InteractPlayEntity entity) {
        database.beginTransaction();
        try {
            // handle runs the DELETE for this one entity; the affected row count it returns is not
            // used here.
            deleteAdapter.handle(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public final void cleanUp() {
        // The statement is acquired before the transaction and released in finally after it ends,
        // so it returns to the shared pool even when the delete throws.
        final SupportSQLiteStatement _stmt = cleanUpStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            cleanUpStatement.release(_stmt);
        }
    }

    @Override
    public final List<InteractPlayEntity> queryAll() {
        // Newest plays come first by playTm, capped at 64 rows; older rows stay in the table but
        // are not returned.
        final String _sql = "SELECT * FROM InteractPlayEntity ORDER BY playTm DESC limit 64";
        // Zero bound arguments, because the SQL has no placeholders; the pooled query object is
        // released in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = database.query(_statement);
        try {
            // Column indexes are looked up once by name; a missing column throws
            // IllegalArgumentException before any row is read.
            int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
            int _cursorIndexOfPlayTm = _cursor.getColumnIndexOrThrow("playTm");
            int _cursorIndexOfAuthorId = _cursor.getColumnIndexOrThrow("authorId");
            int _cursorIndexOfRecoId = _cursor.getColumnIndexOrThrow("recoId");
            int _cursorIndexOfSourceType = _cursor.getColumnIndexOrThrow("sourceType");
            int _cursorIndexOfPlayCount = _cursor.getColumnIndexOrThrow("playCount");
            // Sized from the row count; an empty table yields an empty list, never null.
            final List<InteractPlayEntity> _result = new ArrayList<InteractPlayEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final InteractPlayEntity _item;
                final String _tmpItemId;
                _tmpItemId = _cursor.getString(_cursorIndexOfItemId);
                final long _tmpPlayTm;
                _tmpPlayTm = _cursor.getLong(_cursorIndexOfPlayTm);
                final String _tmpAuthorId;
                _tmpAuthorId = _cursor.getString(_cursorIndexOfAuthorId);
                final String _tmpRecoId;
                _tmpRecoId = _cursor.getString(_cursorIndexOfRecoId);
                final String _tmpSourceType;
                _tmpSourceType = _cursor.getString(_cursorIndexOfSourceType);
                final int _tmpPlayCount;
                _tmpPlayCount = _cursor.getInt(_cursorIndexOfPlayCount);
                _item = new InteractPlayEntity(_tmpItemId, _tmpPlayTm, _tmpAuthorId,
                        _tmpRecoId, _tmpSourceType, _tmpPlayCount);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
