/*
 * Stores and reads rows of the messages table through Room. The constructor builds three reusable
 * statements once: an insert-or-replace, a delete by msgId and a delete of every row. Each write
 * method runs one of them inside its own transaction on the shared RoomDatabase, so a failure
 * leaves the table unchanged. The two read methods acquire a pooled query, map each cursor column
 * onto a MessageEntity by name, and close the cursor and release the query in a finally block
 * before returning.
 */
package com.elrinix.biubiu.message;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.elrinix.biubiu.message.entity.MessageEntity;

import java.util.ArrayList;
import java.util.List;

public final class MessageDaoImpl implements MessageDao {
    private final RoomDatabase roomDatabase;
    /**
     * Built once and reused by both insert methods. The bind order below must match the column
     * list in its SQL.
     */
    private final EntityInsertionAdapter<MessageEntity> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<MessageEntity> deletionAdapter;
    private final SharedSQLiteStatement deleteAllQuery;

    public MessageDaoImpl(RoomDatabase database) {
        this.roomDatabase = database;
        this.insertionAdapter = new EntityInsertionAdapter<MessageEntity>(database) {
            @Override
            public final String createQuery() {
                // OR REPLACE makes an insert whose key already exists overwrite that row instead
                // of failing. That is how insertOrUpdateMsg also serves as an update, for example
                // when the list adapter saves a message with status 1.
                return "INSERT OR REPLACE INTO `messages`(`msgId`,`start_time`,`content`,`type`,`url`,`sendUserInfoStr`,`status`,`articleInfoStr`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement statement, MessageEntity entity) {
                // Placeholders are 1-based. Each nullable string column binds SQL NULL when its
                // getter returns null, because bindString does not accept a null value.
                if (entity.getMsgId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getMsgId());
                }

                if (entity.getStart_time() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getStart_time());
                }

                if (entity.getContent() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getContent());
                }

                // type and status are ints, so they are always bound. They are widened to long
                // because the statement's only integer binder takes a long.
                statement.bindLong(4, (long)entity.getType());
                if (entity.getUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getUrl());
                }

                if (entity.getSendUserInfoStr() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getSendUserInfoStr());
                }

                statement.bindLong(7, (long)entity.getStatus());
                if (entity.getArticleInfoStr() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getArticleInfoStr());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MessageEntity>(database) {
            @Override
            public final String createQuery() {
                // Matches rows on msgId alone. A null msgId binds NULL, and `= NULL` is never true
                // in SQL, so such a call deletes nothing.
                return "DELETE FROM `messages` WHERE `msgId` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement statement, MessageEntity entity) {
                if (entity.getMsgId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getMsgId());
                }
            }
        };
        // The statement takes no arguments, so one shared instance is enough. Each use must be
        // wrapped in acquire and release, as deleteAll does.
        this.deleteAllQuery = new SharedSQLiteStatement(database) {
            @Override
            public final String createQuery() {
                return "DELETE FROM messages";
            }
        };
    }

    @Override
    public final void insertOrUpdateMsg(MessageEntity msg) {
        // setTransactionSuccessful has to come after the insert and before endTransaction. If the
        // insert throws, the flag is never set, and endTransaction in the finally block rolls the
        // change back.
        this.roomDatabase.beginTransaction();

        try {
            this.insertionAdapter.insert(msg);
            this.roomDatabase.setTransactionSuccessful();
        } finally {
            this.roomDatabase.endTransaction();
        }

    }

    @Override
    public final void insertListMsg(List<MessageEntity> messages) {
        this.roomDatabase.beginTransaction();

        try {
            // The whole list is written in one transaction. Either every entity is stored or, if
            // any one fails, none is. An empty list commits with no change.
            this.insertionAdapter.insert(messages);
            this.roomDatabase.setTransactionSuccessful();
        } finally {
            this.roomDatabase.endTransaction();
        }

    }

    @Override
    public final void deleteMsg(MessageEntity msg) {
        this.roomDatabase.beginTransaction();

        try {
            // handle binds the entity's msgId and runs the delete. A msgId that matches no row is
            // not an error.
            this.deletionAdapter.handle(msg);
            this.roomDatabase.setTransactionSuccessful();
        } finally {
            this.roomDatabase.endTransaction();
        }

    }

    @Override
    public final void deleteAll() {
        // The statement is acquired before the transaction and released in finally after it ends,
        // so it goes back to the pool even when the delete throws.
        SupportSQLiteStatement statement = deleteAllQuery.acquire();
        this.roomDatabase.beginTransaction();

        try {
            statement.executeUpdateDelete();
            this.roomDatabase.setTransactionSuccessful();
        } finally {
            this.roomDatabase.endTransaction();
            this.deleteAllQuery.release(statement);
        }

    }

    @Override
    public final MessageEntity getMsg(String msgId) {
        // The pooled query has one argument slot and must be released. The finally block releases
        // it on both the found and the not-found paths.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE msgId == ?", 1);
        if (msgId == null) {
            roomSQLiteQuery.bindNull(1);
        } else {
            roomSQLiteQuery.bindString(1, msgId);
        }

        Cursor cursor = roomDatabase.query(roomSQLiteQuery);

        MessageEntity messageEntity;

        try {
            // Column indexes are looked up by name once, before any row is read.
            // getColumnIndexOrThrow throws if the result lacks any of these columns.
            int columnIndexMsgid = cursor.getColumnIndexOrThrow("msgId");
            int columnIndexStartTime = cursor.getColumnIndexOrThrow("start_time");
            int columnIndexContent = cursor.getColumnIndexOrThrow("content");
            int columnIndexType = cursor.getColumnIndexOrThrow("type");
            int columnIndexUrl = cursor.getColumnIndexOrThrow("url");
            int columnIndexSendUserInfoStr = cursor.getColumnIndexOrThrow("sendUserInfoStr");
            int columnIndexStatus = cursor.getColumnIndexOrThrow("status");
            int columnIndexArticleInfoStr = cursor.getColumnIndexOrThrow("articleInfoStr");
            // Only the first row is read. A null msgId binds NULL, and `msgId == NULL` is never
            // true, so that case always reaches the null branch.
            if (cursor.moveToFirst()) {
                messageEntity = new MessageEntity();
                messageEntity.setMsgId(cursor.getString(columnIndexMsgid));
                messageEntity.setStart_time(cursor.getString(columnIndexStartTime));
                messageEntity.setContent(cursor.getString(columnIndexContent));
                messageEntity.setType(cursor.getInt(columnIndexType));
                messageEntity.setUrl(cursor.getString(columnIndexUrl));
                messageEntity.setSendUserInfoStr(cursor.getString(columnIndexSendUserInfoStr));
                messageEntity.setStatus(cursor.getInt(columnIndexStatus));
                messageEntity.setArticleInfoStr(cursor.getString(columnIndexArticleInfoStr));
                // Returning from inside the try still runs the finally block, so the cursor is
                // closed and the query released before the caller gets the entity.
                return messageEntity;
            } else {
                messageEntity = null;
            }
        } finally {
            cursor.close();
            roomSQLiteQuery.release();
        }

        return messageEntity;
    }

    @Override
    public final List<MessageEntity> getAllMsgs() {
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM messages", 0);
        Cursor cursor = roomDatabase.query(roomSQLiteQuery);

        List<MessageEntity> list;
        try {
            int columnIndexMsgId = cursor.getColumnIndexOrThrow("msgId");
            int columnIndexStartTime = cursor.getColumnIndexOrThrow("start_time");
            int columnIndexContent = cursor.getColumnIndexOrThrow("content");
            int columnIndexType = cursor.getColumnIndexOrThrow("type");
            int columnIndexUrl = cursor.getColumnIndexOrThrow("url");
            int columnIndexSendUserInfoStr = cursor.getColumnIndexOrThrow("sendUserInfoStr");
            int columnIndexStatus = cursor.getColumnIndexOrThrow("status");
            int columnIndexArticleInfoStr = cursor.getColumnIndexOrThrow("articleInfoStr");
            // The list is presized from the row count. An empty table yields an empty list, never
            // null.
            list = new ArrayList<>(cursor.getCount());

            // moveToNext starts before the first row, so the loop visits each row once, in cursor
            // order.
            while (cursor.moveToNext()) {
                MessageEntity messageEntity = new MessageEntity();
                messageEntity.setMsgId(cursor.getString(columnIndexMsgId));
                messageEntity.setStart_time(cursor.getString(columnIndexStartTime));
                messageEntity.setContent(cursor.getString(columnIndexContent));
                messageEntity.setType(cursor.getInt(columnIndexType));
                messageEntity.setUrl(cursor.getString(columnIndexUrl));
                messageEntity.setSendUserInfoStr(cursor.getString(columnIndexSendUserInfoStr));
                messageEntity.setStatus(cursor.getInt(columnIndexStatus));
                messageEntity.setArticleInfoStr(cursor.getString(columnIndexArticleInfoStr));
                list.add(messageEntity);
            }
        } finally {
            cursor.close();
            roomSQLiteQuery.release();
        }

        return list;
    }
}
