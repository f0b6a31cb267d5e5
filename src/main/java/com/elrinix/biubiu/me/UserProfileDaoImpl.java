package com.elrinix.biubiu.me;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

/**
 * UserProfile Dao层实现
 */
@SuppressWarnings("unchecked")
public final class UserProfileDaoImpl implements UserProfileDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final SharedSQLiteStatement deleteOverLimitQuery;
    private final SharedSQLiteStatement deleteAllQuery;

    public UserProfileDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<UserProfileEntity>(database) {
            @Override
            public final String createQuery() {
                // The column order here fixes bind indexes 1 to 15 in bind().
                return "INSERT OR REPLACE INTO `userinfo`(`user_id`,`nickname`,`avatar_url`,`introduction`,`birthday`,`gender`,`city_of_birth`,`city_of_living`,`followers`,`following`,`like_count`,`followed`,`view_count`,`op_excellent_count`,`biumoji_count`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, UserProfileEntity value) {
                bindString(stmt, 1, value.user_id);
                bindString(stmt, 2, value.nickname);
                bindString(stmt, 3, value.avatar_url);
                bindString(stmt, 4, value.introduction);
                bindString(stmt, 5, value.birthday);
                stmt.bindLong(6, value.gender);
                bindString(stmt, 7, value.city_of_birth);
                bindString(stmt, 8, value.city_of_living);
                stmt.bindLong(9, value.followers);
                stmt.bindLong(10, value.following);
                stmt.bindLong(11, value.like_count);
                // Stored as 1 or 0.
                stmt.bindLong(12, value.followed ? 1 : 0);
                stmt.bindLong(13, value.view_count);
                stmt.bindLong(14, value.op_excellent_count);
                stmt.bindLong(15, value.biumoji_count);
            }
        };

        this.deleteOverLimitQuery = new SharedSQLiteStatement(database) {
            @Override
            public final String createQuery() {
                return "DELETE FROM userinfo WHERE user_id NOT IN (?, ?)";
            }
        };

        this.deleteAllQuery = new SharedSQLiteStatement(database) {
            @Override
            public final String createQuery() {
                return "DELETE FROM userinfo";
            }
        };
    }

    static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public final void insertOrUpdate(UserProfileEntity entity) {
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(entity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final void deleteOverLimitData(String accountId, String userId) {
        SupportSQLiteStatement stmt = this.deleteOverLimitQuery.acquire();
        this.database.beginTransaction();

        try {
            bindString(stmt, 1, accountId);
            bindString(stmt, 2, userId);
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteOverLimitQuery.release(stmt);
        }
    }

    @Override
    public final void deleteAll() {
        SupportSQLiteStatement stmt = this.deleteAllQuery.acquire();
        this.database.beginTransaction();

        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllQuery.release(stmt);
        }
    }

    @Override
    public final UserProfileEntity getUserProfile(String userId) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM userinfo WHERE user_id == ?", 1);
        if (userId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, userId);
        }

        Cursor cursor = this.database.query(statement);

        UserProfileEntity result;
        try {
            if (cursor.moveToFirst()) {
                result = new UserProfileEntity();
                result.user_id = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
                result.nickname = cursor.getString(cursor.getColumnIndexOrThrow("nickname"));
                result.avatar_url = cursor.getString(cursor.getColumnIndexOrThrow("avatar_url"));
                result.introduction = cursor.getString(cursor.getColumnIndexOrThrow("introduction"));
                result.birthday = cursor.getString(cursor.getColumnIndexOrThrow("birthday"));
                result.gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
                result.city_of_birth = cursor.getString(cursor.getColumnIndexOrThrow("city_of_birth"));
                result.city_of_living = cursor.getString(cursor.getColumnIndexOrThrow("city_of_living"));
                result.followers = cursor.getInt(cursor.getColumnIndexOrThrow("followers"));
                result.following = cursor.getInt(cursor.getColumnIndexOrThrow("following"));
                result.like_count = cursor.getInt(cursor.getColumnIndexOrThrow("like_count"));
                result.followed = cursor.getInt(cursor.getColumnIndexOrThrow("followed")) != 0;
                result.view_count = cursor.getInt(cursor.getColumnIndexOrThrow("view_count"));
                result.op_excellent_count = cursor.getInt(cursor.getColumnIndexOrThrow("op_excellent_count"));
                result.biumoji_count = cursor.getInt(cursor.getColumnIndexOrThrow("biumoji_count"));
            } else {
                result = null;
            }
        } finally {
            cursor.close();
            statement.release();
        }

        return result;
    }
}
