/*
 * Maps UgcPostEntity objects to and from the SQLite table ugc_post through Room, implementing the
 * UgcUploadDao contract. Three adapters are built once in the constructor: insert-or-replace,
 * delete by task_id, and update by task_id. The write methods run these adapters inside a
 * transaction on the shared RoomDatabase. The read methods build SQL by hand and rebuild entities
 * from cursor columns. The nested video and challenge objects are flattened into prefixed columns
 * of the same row and rebuilt on read only when at least one of their columns is non-null.
 */
package com.elrinix.biubiu.ugc.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.elrinix.biubiu.ugc.db.entity.ChallengeEntity;
import com.elrinix.biubiu.ugc.db.entity.UgcPostEntity;
import com.elrinix.biubiu.ugc.db.entity.UgcVideoUploadEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method runs on whatever thread calls it. The class does no threading itself and only uses
 * the RoomDatabase it was given.
 */
public final class UgcUploadDaoImpl implements UgcUploadDao {
    /**
     * All adapters are tied to the same database instance, so the statements they run join any
     * transaction opened on it by the write methods below.
     */
    public UgcUploadDaoImpl(RoomDatabase __db) {
        this.database = __db;
        // Each bind call fills 12 placeholders in the column order of the INSERT text. A new
        // column must be added to the SQL and to bind at the same position, or values shift into
        // the wrong columns.
        this.insertionAdapterOfUgcPostEntity = new EntityInsertionAdapter(__db) {
            @Override
            public final String createQuery() {
                // OR REPLACE means a conflicting row, such as one with the same key, is deleted
                // and replaced rather than causing an error, so insert also overwrites.
                return "INSERT OR REPLACE INTO `ugc_post`(`task_id`,`content`,`extra`,`mIsCreateChallenge`,`video_task_id`,`video_vid`,`video_path`,`video_duration`,`video_styleType`,`challenge_id`,`challenge_title`,`challenge_summary`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt,
                    Object object) {
                // The cast relies on callers passing only UgcPostEntity. Any other type throws
                // ClassCastException before anything is bound.
                final UgcPostEntity value = (UgcPostEntity) object;
                if (value.task_id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.task_id);
                }
                if (value.content == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.content);
                }
                if (value.extra == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.extra);
                }
                final int _tmp;
                // SQLite has no boolean type, so true is stored as 1 and false as 0. Reads turn
                // any non-zero value back into true.
                _tmp = value.mIsCreateChallenge ? 1 : 0;
                stmt.bindLong(4, _tmp);
                // The video object is stored as five video_ columns in this row. When it is null,
                // all five are bound to NULL, and that all-null pattern is what the readers test
                // to restore a null video.
                final UgcVideoUploadEntity _tmpVideo = value.video;
                if (_tmpVideo != null) {
                    if (_tmpVideo.task_id == null) {
                        stmt.bindNull(5);
                    } else {
                        stmt.bindString(5, _tmpVideo.task_id);
                    }
                    if (_tmpVideo.vid == null) {
                        stmt.bindNull(6);
                    } else {
                        stmt.bindString(6, _tmpVideo.vid);
                    }
                    if (_tmpVideo.path == null) {
                        stmt.bindNull(7);
                    } else {
                        stmt.bindString(7, _tmpVideo.path);
                    }
                    if (_tmpVideo.duration == null) {
                        stmt.bindNull(8);
                    } else {
                        stmt.bindString(8, _tmpVideo.duration);
                    }
                    // styleType is a primitive int, so a non-null video always writes a non-null
                    // video_styleType. Such a row therefore always reads back with a video object,
                    // even if its four string fields are null.
                    stmt.bindLong(9, _tmpVideo.styleType);
                } else {
                    stmt.bindNull(5);
                    stmt.bindNull(6);
                    stmt.bindNull(7);
                    stmt.bindNull(8);
                    stmt.bindNull(9);
                }
                // Challenge is flattened the same way into challenge_id, challenge_title and
                // challenge_summary. A challenge whose three fields are all null is stored exactly
                // like a null challenge, and it reads back as null.
                final ChallengeEntity _tmpChallenge = value.challenge;
                if (_tmpChallenge != null) {
                    if (_tmpChallenge.id == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, _tmpChallenge.id);
                    }
                    if (_tmpChallenge.title == null) {
                        stmt.bindNull(11);
                    } else {
                        stmt.bindString(11, _tmpChallenge.title);
                    }
                    if (_tmpChallenge.summary == null) {
                        stmt.bindNull(12);
                    } else {
                        stmt.bindString(12, _tmpChallenge.summary);
                    }
                } else {
                    stmt.bindNull(10);
                    stmt.bindNull(11);
                    stmt.bindNull(12);
                }
            }
        };
        // Deletion binds only task_id. Rows are matched solely by that column, and the other
        // fields of the passed entity are ignored.
        this.deletionAdapterOfUgcPostEntity = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public final String createQuery() {
                // A null task_id is bound as NULL, and in SQL `task_id = NULL` is never true, so
                // such an entity deletes nothing.
                return "DELETE FROM `ugc_post` WHERE `task_id` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt,
                    Object object) {
                final UgcPostEntity value = (UgcPostEntity) object;
                if (value.task_id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.task_id);
                }
            }
        };
        // The update binds the same 12 values as the insert, plus a 13th for the WHERE clause.
        this.updateAdapterOfUgcPostEntity = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public final String createQuery() {
                // OR ABORT makes a constraint violation abort this statement and raise an error,
                // unlike the insert's REPLACE. When no row has the given task_id, nothing changes
                // and no error occurs.
                return "UPDATE OR ABORT `ugc_post` SET `task_id` = ?,`content` = ?,`extra` = ?,`mIsCreateChallenge` = ?,`video_task_id` = ?,`video_vid` = ?,`video_path` = ?,`video_duration` = ?,`video_styleType` = ?,`challenge_id` = ?,`challenge_title` = ?,`challenge_summary` = ? WHERE `task_id` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt,
                    Object object) {
                final UgcPostEntity value = (UgcPostEntity) object;
                if (value.task_id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.task_id);
                }
                if (value.content == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.content);
                }
                if (value.extra == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.extra);
                }
                final int _tmp;
                _tmp = value.mIsCreateChallenge ? 1 : 0;
                stmt.bindLong(4, _tmp);
                final UgcVideoUploadEntity _tmpVideo = value.video;
                if (_tmpVideo != null) {
                    if (_tmpVideo.task_id == null) {
                        stmt.bindNull(5);
                    } else {
                        stmt.bindString(5, _tmpVideo.task_id);
                    }
                    if (_tmpVideo.vid == null) {
                        stmt.bindNull(6);
                    } else {
                        stmt.bindString(6, _tmpVideo.vid);
                    }
                    if (_tmpVideo.path == null) {
                        stmt.bindNull(7);
                    } else {
                        stmt.bindString(7, _tmpVideo.path);
                    }
                    if (_tmpVideo.duration == null) {
                        stmt.bindNull(8);
                    } else {
                        stmt.bindString(8, _tmpVideo.duration);
                    }
                    stmt.bindLong(9, _tmpVideo.styleType);
                } else {
                    stmt.bindNull(5);
                    stmt.bindNull(6);
                    stmt.bindNull(7);
                    stmt.bindNull(8);
                    stmt.bindNull(9);
                }
                final ChallengeEntity _tmpChallenge = value.challenge;
                if (_tmpChallenge != null) {
                    if (_tmpChallenge.id == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, _tmpChallenge.id);
                    }
                    if (_tmpChallenge.title == null) {
                        stmt.bindNull(11);
                    } else {
                        stmt.bindString(11, _tmpChallenge.title);
                    }
                    if (_tmpChallenge.summary == null) {
                        stmt.bindNull(12);
                    } else {
                        stmt.bindString(12, _tmpChallenge.summary);
                    }
                } else {
                    stmt.bindNull(10);
                    stmt.bindNull(11);
                    stmt.bindNull(12);
                }
                // Placeholder 13 is the WHERE key. It takes the same task_id as the SET clause, so
                // an update rewrites the row's other columns but never moves it to a different
                // key.
                if (value.task_id == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.task_id);
                }
            }
        };
    }

    @Override
    public final void insert(final UgcPostEntity _post) {
        // Every write follows the same pattern. If the adapter throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the work back.
        this.database.beginTransaction();
        try {
            // Because the insert uses OR REPLACE, inserting a post whose task_id already exists
            // replaces the stored row instead of failing.
            this.insertionAdapterOfUgcPostEntity.insert(_post);
            this.database.setTransactionSuccessful();
        } finally {
            // endTransaction sits in finally so the transaction is always closed, committing only
            // when it was marked successful.
            this.database.endTransaction();
        }
    }

    @Override
    public final void deleteData(final List<UgcPostEntity> _posts) {
        this.database.beginTransaction();
        try {
            // handleMultiple runs one DELETE per entity inside this single transaction. Either all
            // rows go or none do when a failure throws. An empty list runs no statements.
            this.deletionAdapterOfUgcPostEntity.handleMultiple(_posts);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final void updateData(final UgcPostEntity _post) {
        this.database.beginTransaction();
        try {
            // The count of changed rows returned by handle is discarded, so callers cannot tell
            // whether a row with that task_id existed.
            this.updateAdapterOfUgcPostEntity.handle(_post);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final UgcPostEntity getData(final String taskId) {
        // getData returns at most one post. If several rows matched, only the first the cursor
        // returns would be used.
        final String _sql = "SELECT * FROM ugc_post WHERE task_id == ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // Binding NULL for a null taskId makes the comparison never true in SQL, so getData(null)
        // returns null.
        if (taskId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, taskId);
        }
        // query runs the statement against the database. The cursor and the pooled statement must
        // both be released, which the finally block does on every path.
        final Cursor _cursor = this.database.query(_statement);
        try {
            // Column indexes are looked up by name once, before any row is read. A missing column
            // throws IllegalArgumentException here, so renaming a column requires changing these
            // lookups.
            final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("task_id");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
            final int _cursorIndexOfMIsCreateChallenge = _cursor.getColumnIndexOrThrow("mIsCreateChallenge");
            final int _cursorIndexOfTaskId1 = _cursor.getColumnIndexOrThrow("video_task_id");
            final int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("video_vid");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("video_path");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("video_duration");
            final int _cursorIndexOfStyleType = _cursor.getColumnIndexOrThrow("video_styleType");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("challenge_id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("challenge_title");
            final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("challenge_summary");
            final UgcPostEntity _result;
            // With no matching row the cursor is empty, moveToFirst returns false, and the method
            // returns null rather than throwing.
            if(_cursor.moveToFirst()) {
                final UgcVideoUploadEntity _tmpVideo;
                // The video object is rebuilt unless all five video_ columns are NULL. For
                // example, a row with only video_styleType = 2 yields a video with styleType 2 and
                // null strings.
                if (! (_cursor.isNull(_cursorIndexOfTaskId1) && _cursor.isNull(_cursorIndexOfVid) && _cursor.isNull(_cursorIndexOfPath) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfStyleType))) {
                    _tmpVideo = new UgcVideoUploadEntity();
                    _tmpVideo.task_id = _cursor.getString(_cursorIndexOfTaskId1);
                    _tmpVideo.vid = _cursor.getString(_cursorIndexOfVid);
                    _tmpVideo.path = _cursor.getString(_cursorIndexOfPath);
                    _tmpVideo.duration = _cursor.getString(_cursorIndexOfDuration);
                    _tmpVideo.styleType = _cursor.getInt(_cursorIndexOfStyleType);
                } else {
                    _tmpVideo = null;
                }
                final ChallengeEntity _tmpChallenge;
                // The challenge is rebuilt when any one of its three columns is non-null. A row
                // with only challenge_title set gives a challenge with that title and a null id
                // and summary.
                if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfSummary))) {
                    _tmpChallenge = new ChallengeEntity();
                    _tmpChallenge.id = _cursor.getString(_cursorIndexOfId);
                    _tmpChallenge.title = _cursor.getString(_cursorIndexOfTitle);
                    _tmpChallenge.summary = _cursor.getString(_cursorIndexOfSummary);
                } else {
                    _tmpChallenge = null;
                }
                final UgcPostEntity _tmpUgcPostEntity = new UgcPostEntity();
                _tmpUgcPostEntity.task_id = _cursor.getString(_cursorIndexOfTaskId);
                _tmpUgcPostEntity.content = _cursor.getString(_cursorIndexOfContent);
                _tmpUgcPostEntity.extra = _cursor.getString(_cursorIndexOfExtra);
                final int _tmp;
                // Reading back the 1/0 written by the insert, 1 becomes true and 0 becomes false.
                _tmp = _cursor.getInt(_cursorIndexOfMIsCreateChallenge);
                _tmpUgcPostEntity.mIsCreateChallenge = _tmp != 0;
                _tmpUgcPostEntity.video = _tmpVideo;
                _tmpUgcPostEntity.challenge = _tmpChallenge;
                _result = _tmpUgcPostEntity;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed first, then the statement is released back to Room's query
            // pool. The statement must not be used after release.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final List<UgcPostEntity> loadAllData() {
        // The statement has zero arguments, so nothing is bound. It reads every row of ugc_post in
        // the order SQLite returns them.
        final String _sql = "SELECT * FROM ugc_post";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("task_id");
            final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
            final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
            final int _cursorIndexOfMIsCreateChallenge = _cursor.getColumnIndexOrThrow("mIsCreateChallenge");
            final int _cursorIndexOfTaskId1 = _cursor.getColumnIndexOrThrow("video_task_id");
            final int _cursorIndexOfVid = _cursor.getColumnIndexOrThrow("video_vid");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("video_path");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("video_duration");
            final int _cursorIndexOfStyleType = _cursor.getColumnIndexOrThrow("video_styleType");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("challenge_id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("challenge_title");
            final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("challenge_summary");
            // The list is presized to the row count. An empty table returns an empty list, never
            // null.
            final List<UgcPostEntity> _result = new ArrayList<UgcPostEntity>(_cursor.getCount());
            // moveToNext starts before the first row, so the loop visits each row exactly once.
            // The null tests for video and challenge match getData, so both methods return equal
            // objects for the same row.
            while(_cursor.moveToNext()) {
                final UgcPostEntity _item;
                final UgcVideoUploadEntity _tmpVideo;
                if (! (_cursor.isNull(_cursorIndexOfTaskId1) && _cursor.isNull(_cursorIndexOfVid) && _cursor.isNull(_cursorIndexOfPath) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfStyleType))) {
                    _tmpVideo = new UgcVideoUploadEntity();
                    _tmpVideo.task_id = _cursor.getString(_cursorIndexOfTaskId1);
                    _tmpVideo.vid = _cursor.getString(_cursorIndexOfVid);
                    _tmpVideo.path = _cursor.getString(_cursorIndexOfPath);
                    _tmpVideo.duration = _cursor.getString(_cursorIndexOfDuration);
                    _tmpVideo.styleType = _cursor.getInt(_cursorIndexOfStyleType);
                } else {
                    _tmpVideo = null;
                }
                final ChallengeEntity _tmpChallenge;
                if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfSummary))) {
                    _tmpChallenge = new ChallengeEntity();
                    _tmpChallenge.id = _cursor.getString(_cursorIndexOfId);
                    _tmpChallenge.title = _cursor.getString(_cursorIndexOfTitle);
                    _tmpChallenge.summary = _cursor.getString(_cursorIndexOfSummary);
                } else {
                    _tmpChallenge = null;
                }
                _item = new UgcPostEntity();
                _item.task_id = _cursor.getString(_cursorIndexOfTaskId);
                _item.content = _cursor.getString(_cursorIndexOfContent);
                _item.extra = _cursor.getString(_cursorIndexOfExtra);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfMIsCreateChallenge);
                _item.mIsCreateChallenge = _tmp != 0;
                _item.video = _tmpVideo;
                _item.challenge = _tmpChallenge;
                // A new entity and new nested objects are created per row, so the list holds no
                // shared instances between rows.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * This database is shared by all three adapters and by both queries. The write methods open
     * their transactions on it.
     */
    private final RoomDatabase database;

    /**
     * Used only by insert, with the OR REPLACE statement built in the constructor.
     */
    private final EntityInsertionAdapter insertionAdapterOfUgcPostEntity;

    /**
     * Used only by deleteData, where it matches rows by task_id alone.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapterOfUgcPostEntity;

    /**
     * Used only by updateData. It binds all columns plus the task_id key used in the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapterOfUgcPostEntity;
}
