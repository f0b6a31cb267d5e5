/*
 * Implements AccountInfoDao over a RoomDatabase for AccountEntity rows in the account_info table.
 * Writes go through three statement helpers built once in the constructor, and each write runs
 * inside its own transaction. Reads acquire a pooled RoomSQLiteQuery, find the column indexes by
 * name, copy each cursor row into a new AccountEntity, and close the cursor and release the query
 * in finally. Every method works on the one database passed to the constructor.
 */
package com.elrinix.biubiu.base.login.db;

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
 * AccountInfo Dao层实现
 */
@SuppressWarnings("unchecked")
public final class AccountInfoDaoImpl implements AccountInfoDao {
    /**
     * Shared by every method: writes use its transaction calls and reads use its query method.
     */
    private final RoomDatabase database;
    /**
     * Built once in the constructor and reused by every insertOrUpdateAccount call.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Used only by deleteAccount.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    /**
     * Holds one compiled DELETE statement; deleteAll must acquire it before use and release it
     * afterwards.
     */
    private final SharedSQLiteStatement deleteAllQuery;

    /**
     * Builds the three write helpers up front against the same database; read queries are not
     * prepared here but acquired on each call.
     */
    public AccountInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<AccountEntity>(database) {
            @Override
            public final String createQuery() {
                // The column order here fixes placeholder positions 1 to 10, which bind fills, so
                // adding a column means changing both. OR REPLACE makes a conflicting row be
                // replaced instead of failing the insert.
                return "INSERT OR REPLACE INTO `account_info`(`accountId`,`serviceTicket`,`avatarUrl`,`loginStatus`,`name`,`birthDay`,`location`,`email`,`gender`,`platFormId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, AccountEntity value) {
                // Each nullable string binds SQL NULL when it is null, because bindString rejects
                // null; for example, an entity with no email stores NULL at position 8.
                if (value.accountId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.accountId);
                }

                if (value.serviceTicket == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.serviceTicket);
                }

                if (value.avatarUrl == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.avatarUrl);
                }

                // loginStatus has no null branch, is widened to long for binding, and is read back
                // with getInt.
                stmt.bindLong(4, value.loginStatus);
                if (value.name == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.name);
                }

                if (value.birthDay == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.birthDay);
                }

                if (value.location == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.location);
                }

                if (value.email == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.email);
                }

                if (value.gender == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.gender);
                }

                // platFormId is handled like loginStatus: written as a long and read back with
                // getInt.
                stmt.bindLong(10, value.platFormId);
            }
        };

        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AccountEntity>(database) {
            @Override
            public final String createQuery() {
                // Matches on accountId alone, so an entity with only accountId set is enough to
                // delete its row. A null accountId binds NULL, and NULL = NULL is not true in SQL,
                // so nothing is deleted.
                return "DELETE FROM `account_info` WHERE `accountId` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, AccountEntity value) {
                if (value.accountId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.accountId);
                }

            }
        };

        this.deleteAllQuery = new SharedSQLiteStatement(database) {
            @Override
            public final String createQuery() {
                return "DELETE FROM account_info";
            }
        };
    }

    @Override
    public final void insertOrUpdateAccount(AccountEntity accountInfo) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the write back.
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(accountInfo);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public final void deleteAccount(AccountEntity accountInfo) {
        this.database.beginTransaction();

        try {
            // handle binds the entity and runs the delete; if no row matches, zero rows change and
            // nothing is thrown.
            this.deletionAdapter.handle(accountInfo);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public final void deleteAll() {
        // The shared statement is taken before the transaction starts and released in finally
        // after endTransaction, so it is given back even if the delete throws.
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
    public final AccountEntity getAccount(String accountId) {
        // Pooled query with one bind slot. Release in finally returns it to the pool, so it must
        // not be kept past this method.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM account_info WHERE accountId == ?", 1);
        // A null id binds NULL, and accountId == NULL never matches in SQL, so getAccount(null)
        // returns null.
        if (accountId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, accountId);
        }

        Cursor cursor = this.database.query(statement);

        AccountEntity result;
        try {
            // Indexes are looked up by name once, before any row is read. A missing column makes
            // getColumnIndexOrThrow throw, and finally still closes the cursor.
            int accountIdIdx = cursor.getColumnIndexOrThrow("accountId");
            int serviceTicketIdx = cursor.getColumnIndexOrThrow("serviceTicket");
            int avatarUrlIdx = cursor.getColumnIndexOrThrow("avatarUrl");
            int loginStatusIdx = cursor.getColumnIndexOrThrow("loginStatus");
            int nameIdx = cursor.getColumnIndexOrThrow("name");
            int birthDayIdx = cursor.getColumnIndexOrThrow("birthDay");
            int locationIdx = cursor.getColumnIndexOrThrow("location");
            int emailIdx = cursor.getColumnIndexOrThrow("email");
            int genderIdx = cursor.getColumnIndexOrThrow("gender");
            int platFormIdIdx = cursor.getColumnIndexOrThrow("platFormId");
            AccountEntity accountInfo;
            // Only the first row is mapped. With no match, for example an unknown id, moveToFirst
            // is false and the method returns null instead of throwing.
            if (cursor.moveToFirst()) {
                accountInfo = new AccountEntity();
                accountInfo.accountId = cursor.getString(accountIdIdx);
                accountInfo.serviceTicket = cursor.getString(serviceTicketIdx);
                accountInfo.avatarUrl = cursor.getString(avatarUrlIdx);
                accountInfo.loginStatus = cursor.getInt(loginStatusIdx);
                accountInfo.name = cursor.getString(nameIdx);
                accountInfo.birthDay = cursor.getString(birthDayIdx);
                accountInfo.location = cursor.getString(locationIdx);
                accountInfo.email = cursor.getString(emailIdx);
                accountInfo.gender = cursor.getString(genderIdx);
                accountInfo.platFormId = cursor.getInt(platFormIdIdx);
            } else {
                accountInfo = null;
            }

            result = accountInfo;
        } finally {
            // Both calls run even when mapping throws, so neither the cursor nor the pooled query
            // is left open.
            cursor.close();
            statement.release();
        }

        return result;
    }

    @Override
    public final List<AccountEntity> getAllAccount() {
        // The query has no bind arguments, so it is acquired with a count of 0.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM account_info", 0);
        Cursor cursor = this.database.query(statement);

        List<AccountEntity> accounts;
        try {
            int accountIdIdx = cursor.getColumnIndexOrThrow("accountId");
            int serviceTicketIdx = cursor.getColumnIndexOrThrow("serviceTicket");
            int avatarUrlIdx = cursor.getColumnIndexOrThrow("avatarUrl");
            int loginStatusIdx = cursor.getColumnIndexOrThrow("loginStatus");
            int nameIdx = cursor.getColumnIndexOrThrow("name");
            int birthDayIdx = cursor.getColumnIndexOrThrow("birthDay");
            int locationIdx = cursor.getColumnIndexOrThrow("location");
            int emailIdx = cursor.getColumnIndexOrThrow("email");
            int genderIdx = cursor.getColumnIndexOrThrow("gender");
            int platFormIdIdx = cursor.getColumnIndexOrThrow("platFormId");
            // Presized to the row count; an empty table gives an empty list, never null.
            List<AccountEntity> result = new ArrayList<>(cursor.getCount());

            // The cursor starts before the first row, so moveToNext visits every row. For example,
            // three stored accounts give three entities, in whatever order SQLite returns them,
            // since the query has no ORDER BY.
            while (cursor.moveToNext()) {
                AccountEntity accountInfo = new AccountEntity();
                accountInfo.accountId = cursor.getString(accountIdIdx);
                accountInfo.serviceTicket = cursor.getString(serviceTicketIdx);
                accountInfo.avatarUrl = cursor.getString(avatarUrlIdx);
                accountInfo.loginStatus = cursor.getInt(loginStatusIdx);
                accountInfo.name = cursor.getString(nameIdx);
                accountInfo.birthDay = cursor.getString(birthDayIdx);
                accountInfo.location = cursor.getString(locationIdx);
                accountInfo.email = cursor.getString(emailIdx);
                accountInfo.gender = cursor.getString(genderIdx);
                accountInfo.platFormId = cursor.getInt(platFormIdIdx);
                result.add(accountInfo);
            }

            accounts = result;
        } finally {
            // As in getAccount, cleanup runs even if reading a row throws.
            cursor.close();
            statement.release();
        }

        return accounts;
    }
}
