/*
 * Room database implementation for BasicInfoDataBase. It builds the SQLite open helper whose
 * delegate creates, drops and validates the account_info and userinfo tables, tracks those two
 * tables for invalidation, and lazily builds one DAO of each kind. Room calls createOpenHelper
 * when the database is built. The delegate's createAllTables runs for a fresh file,
 * validateMigration runs after migrations, and onOpen records the open database before user
 * callbacks run. The table SQL here, the validation maps and the entity classes must all describe
 * the same schema.
 */
package com.elrinix.biubiu.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.elrinix.biubiu.base.login.db.AccountInfoDao;
import com.elrinix.biubiu.base.login.db.AccountInfoDaoImpl;
import com.elrinix.biubiu.me.UserProfileDao;
import com.elrinix.biubiu.me.UserProfileDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class BasicInfoDataBase_Impl extends BasicInfoDataBase {
    /**
     * Each DAO is created at most once per database under the instance lock, then read without
     * locking; volatile makes the published object visible to other threads.
     */
    private volatile AccountInfoDao _accountInfoDao;

    private volatile UserProfileDao _userProfileDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 2 must equal the @Database version. The two hash strings are the expected
        // identity hash, which is written to room_master_table, and a legacy hash; RoomOpenHelper
        // compares them with the stored hash on open.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `account_info` (`accountId` TEXT NOT NULL, `serviceTicket` TEXT, `avatarUrl` TEXT, `loginStatus` INTEGER NOT NULL, `name` TEXT, `birthDay` TEXT, `location` TEXT, `email` TEXT, `gender` TEXT, `platFormId` INTEGER NOT NULL, PRIMARY KEY(`accountId`))");
                // Declares the three counter columns that MIGRATION_1_2 adds, so fresh installs
                // and migrated files end up with the same columns.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `userinfo` (`user_id` TEXT NOT NULL, `nickname` TEXT, `avatar_url` TEXT, `introduction` TEXT, `birthday` TEXT, `gender` INTEGER NOT NULL, `city_of_birth` TEXT, `city_of_living` TEXT, `followers` INTEGER NOT NULL, `following` INTEGER NOT NULL, `like_count` INTEGER NOT NULL, `followed` INTEGER NOT NULL, `view_count` INTEGER NOT NULL, `op_excellent_count` INTEGER NOT NULL, `biumoji_count` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the schema identity so a later open can detect a schema change; this
                // hash must match the one passed to RoomOpenHelper.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"82d333a9aa17cd6610cd60228871a9c4\")");
            }

            // Used when Room rebuilds the schema destructively; room_master_table is left in
            // place.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `account_info`");
                _db.execSQL("DROP TABLE IF EXISTS `userinfo`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set and the invalidation tracker attached before any user onOpen
                // callback, so those callbacks see a ready database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size
                         = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Compares each table as read from the file with its expected shape and throws if a
            // migration left any column, type, nullability or primary key different; the message
            // shows both shapes.
            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsAccountInfo = new HashMap<String, TableInfo.Column>(10);
                // The Column arguments are name, declared type, not-null flag and primary key
                // position, which is 1 for the key column and 0 otherwise.
                _columnsAccountInfo.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 1));
                _columnsAccountInfo.put("serviceTicket", new TableInfo.Column("serviceTicket", "TEXT", false, 0));
                _columnsAccountInfo.put("avatarUrl", new TableInfo.Column("avatarUrl", "TEXT", false, 0));
                _columnsAccountInfo.put("loginStatus", new TableInfo.Column("loginStatus", "INTEGER", true, 0));
                _columnsAccountInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsAccountInfo.put("birthDay", new TableInfo.Column("birthDay", "TEXT", false, 0));
                _columnsAccountInfo.put("location", new TableInfo.Column("location", "TEXT", false, 0));
                _columnsAccountInfo.put("email", new TableInfo.Column("email", "TEXT", false, 0));
                _columnsAccountInfo.put("gender", new TableInfo.Column("gender", "TEXT", false, 0));
                _columnsAccountInfo.put("platFormId", new TableInfo.Column("platFormId", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAccountInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAccountInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAccountInfo = new TableInfo("account_info", _columnsAccountInfo, _foreignKeysAccountInfo, _indicesAccountInfo);
                final TableInfo _existingAccountInfo = TableInfo.read(_db, "account_info");
                if (!_infoAccountInfo.equals(_existingAccountInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle account_info(com.elrinix.biubiu.base.login.db.AccountEntity).\n"
                            + " Expected:\n" + _infoAccountInfo + "\n"
                            + " Found:\n" + _existingAccountInfo);
                }
                // Capacity 15 matches the column count; a new column here also needs entries in
                // createAllTables and a migration.
                final HashMap<String, TableInfo.Column> _columnsUserinfo = new HashMap<String, TableInfo.Column>(15);
                _columnsUserinfo.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1));
                _columnsUserinfo.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
                _columnsUserinfo.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0));
                _columnsUserinfo.put("introduction", new TableInfo.Column("introduction", "TEXT", false, 0));
                _columnsUserinfo.put("birthday", new TableInfo.Column("birthday", "TEXT", false, 0));
                _columnsUserinfo.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0));
                _columnsUserinfo.put("city_of_birth", new TableInfo.Column("city_of_birth", "TEXT", false, 0));
                _columnsUserinfo.put("city_of_living", new TableInfo.Column("city_of_living", "TEXT", false, 0));
                _columnsUserinfo.put("followers", new TableInfo.Column("followers", "INTEGER", true, 0));
                _columnsUserinfo.put("following", new TableInfo.Column("following", "INTEGER", true, 0));
                _columnsUserinfo.put("like_count", new TableInfo.Column("like_count", "INTEGER", true, 0));
                _columnsUserinfo.put("followed", new TableInfo.Column("followed", "INTEGER", true, 0));
                _columnsUserinfo.put("view_count", new TableInfo.Column("view_count", "INTEGER", true, 0));
                _columnsUserinfo.put("op_excellent_count", new TableInfo.Column("op_excellent_count", "INTEGER", true, 0));
                _columnsUserinfo.put("biumoji_count", new TableInfo.Column("biumoji_count", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserinfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserinfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUserinfo = new TableInfo("userinfo", _columnsUserinfo, _foreignKeysUserinfo, _indicesUserinfo);
                final TableInfo _existingUserinfo = TableInfo.read(_db, "userinfo");
                if (!_infoUserinfo.equals(_existingUserinfo)) {
                    throw new IllegalStateException("Migration didn't properly handle userinfo(com.elrinix.biubiu.me.UserProfileEntity).\n"
                            + " Expected:\n" + _infoUserinfo + "\n"
                            + " Found:\n" + _existingUserinfo);
                }
            }
        }, "82d333a9aa17cd6610cd60228871a9c4", "a4474a9843aae6288a43c049d1d95b05");
        // Wraps the delegate in a helper from the configured factory under the database name, so
        // the file is opened and upgraded through _openCallback.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Lists the tables whose writes notify observers; a new table must be added here too.
        return new InvalidationTracker(this, "account_info", "userinfo");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, since the deletes, checkpoint and VACUUM below all touch
        // disk.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes commit or neither does; if either throws, the transaction ends without
            // being marked successful.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `account_info`");
            _db.execSQL("DELETE FROM `userinfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even after a failed delete; the full WAL checkpoint moves logged pages into the
            // main file before VACUUM compacts it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked locking: the fast path reads the volatile field, and the second null check
     * inside synchronized stops two threads from each building a DAO.
     */
    @Override
    public AccountInfoDao getAccountInfoDao() {
        if (_accountInfoDao != null) {
            return _accountInfoDao;
        } else {
            synchronized(this) {
                if(_accountInfoDao == null) {
                    _accountInfoDao = new AccountInfoDaoImpl(this);
                }
                return _accountInfoDao;
            }
        }
    }

    @Override
    public UserProfileDao getUserProfileDao() {
        if (_userProfileDao != null) {
            return _userProfileDao;
        } else {
            synchronized(this) {
                if(_userProfileDao == null) {
                    _userProfileDao = new UserProfileDaoImpl(this);
                }
                return _userProfileDao;
            }
        }
    }
}
