package com.elrinix.biubiu.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.a_2;
import android.arch.persistence.room.b.b;
import android.arch.persistence.room.d;
import android.arch.persistence.room.f;

import com.elrinix.biubiu.base.login.db.AccountInfoDao;
import com.elrinix.biubiu.base.login.db.AccountInfoDaoImpl;
import com.elrinix.biubiu.me.UserProfileDao;
import com.elrinix.biubiu.me.UserProfileDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Schema here must match the entities: the CREATE statements, the column checks and the hash
 * strings change together.
 */
public class BasicInfoDataBase_Impl extends BasicInfoDataBase {
    private volatile AccountInfoDao _accountInfoDao;

    private volatile UserProfileDao _userProfileDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(a_2 config) {
        // This 2 must equal the version in @Database.
        f _openCallback = new f(config, new f.a(2) {
            @Override
            public void b(SupportSQLiteDatabase _db) {
                // Fresh installs get the full version-2 userinfo table, so new and migrated
                // databases end with the same columns.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `account_info` (`accountId` TEXT NOT NULL, `serviceTicket` TEXT, `avatarUrl` TEXT, `loginStatus` INTEGER NOT NULL, `name` TEXT, `birthDay` TEXT, `location` TEXT, `email` TEXT, `gender` TEXT, `platFormId` INTEGER NOT NULL, PRIMARY KEY(`accountId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `userinfo` (`user_id` TEXT NOT NULL, `nickname` TEXT, `avatar_url` TEXT, `introduction` TEXT, `birthday` TEXT, `gender` INTEGER NOT NULL, `city_of_birth` TEXT, `city_of_living` TEXT, `followers` INTEGER NOT NULL, `following` INTEGER NOT NULL, `like_count` INTEGER NOT NULL, `followed` INTEGER NOT NULL, `view_count` INTEGER NOT NULL, `op_excellent_count` INTEGER NOT NULL, `biumoji_count` INTEGER NOT NULL, PRIMARY KEY(`user_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash string is also the first hash passed below; keep the two equal.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"82d333a9aa17cd6610cd60228871a9c4\")");
            }

            @Override
            public void a(SupportSQLiteDatabase _db) {
                // Drops both data tables; the room_master_table row stays.
                _db.execSQL("DROP TABLE IF EXISTS `account_info`");
                _db.execSQL("DROP TABLE IF EXISTS `userinfo`");
            }

            @Override
            protected void a() {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i);
                    }
                }
            }

            @Override
            public void c(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker and the callbacks so both see
                // the open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size
                         = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).a(_db);
                    }
                }
            }

            // Runs after create or migrate; a column whose name, type, NOT NULL or key position
            // differs throws IllegalStateException with both shapes.
            @Override
            protected void d(SupportSQLiteDatabase _db) {
                // Capacity equals the column count; a new column needs an entry here, in the
                // CREATE statement and in a migration.
                final HashMap<String, b.a> _columnsAccountInfo = new HashMap<String, b.a>(10);
                // The boolean mirrors NOT NULL in the CREATE statement; the last number is 1 only
                // for the primary key.
                _columnsAccountInfo.put("accountId", new b.a("accountId", "TEXT", true, 1));
                _columnsAccountInfo.put("serviceTicket", new b.a("serviceTicket", "TEXT", false, 0));
                _columnsAccountInfo.put("avatarUrl", new b.a("avatarUrl", "TEXT", false, 0));
                _columnsAccountInfo.put("loginStatus", new b.a("loginStatus", "INTEGER", true, 0));
                _columnsAccountInfo.put("name", new b.a("name", "TEXT", false, 0));
                _columnsAccountInfo.put("birthDay", new b.a("birthDay", "TEXT", false, 0));
                _columnsAccountInfo.put("location", new b.a("location", "TEXT", false, 0));
                _columnsAccountInfo.put("email", new b.a("email", "TEXT", false, 0));
                _columnsAccountInfo.put("gender", new b.a("gender", "TEXT", false, 0));
                _columnsAccountInfo.put("platFormId", new b.a("platFormId", "INTEGER", true, 0));
                final HashSet<b.b_2> _foreignKeysAccountInfo = new HashSet<b.b_2>(0);
                final HashSet<b.d> _indicesAccountInfo = new HashSet<b.d>(0);
                final b _infoAccountInfo = new b("account_info", _columnsAccountInfo, _foreignKeysAccountInfo, _indicesAccountInfo);
                final b _existingAccountInfo = b.a(_db, "account_info");
                if (!_infoAccountInfo.equals(_existingAccountInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle account_info(com.elrinix.biubiu.base.login.db.AccountEntity).\n"
                            + " Expected:\n" + _infoAccountInfo + "\n"
                            + " Found:\n" + _existingAccountInfo);
                }
                // Fifteen columns, including the three added by MIGRATION_1_2.
                final HashMap<String, b.a> _columnsUserinfo = new HashMap<String, b.a>(15);
                _columnsUserinfo.put("user_id", new b.a("user_id", "TEXT", true, 1));
                _columnsUserinfo.put("nickname", new b.a("nickname", "TEXT", false, 0));
                _columnsUserinfo.put("avatar_url", new b.a("avatar_url", "TEXT", false, 0));
                _columnsUserinfo.put("introduction", new b.a("introduction", "TEXT", false, 0));
                _columnsUserinfo.put("birthday", new b.a("birthday", "TEXT", false, 0));
                _columnsUserinfo.put("gender", new b.a("gender", "INTEGER", true, 0));
                _columnsUserinfo.put("city_of_birth", new b.a("city_of_birth", "TEXT", false, 0));
                _columnsUserinfo.put("city_of_living", new b.a("city_of_living", "TEXT", false, 0));
                _columnsUserinfo.put("followers", new b.a("followers", "INTEGER", true, 0));
                _columnsUserinfo.put("following", new b.a("following", "INTEGER", true, 0));
                _columnsUserinfo.put("like_count", new b.a("like_count", "INTEGER", true, 0));
                _columnsUserinfo.put("followed", new b.a("followed", "INTEGER", true, 0));
                // These three must keep INTEGER NOT NULL to match what MIGRATION_1_2 adds.
                _columnsUserinfo.put("view_count", new b.a("view_count", "INTEGER", true, 0));
                _columnsUserinfo.put("op_excellent_count", new b.a("op_excellent_count", "INTEGER", true, 0));
                _columnsUserinfo.put("biumoji_count", new b.a("biumoji_count", "INTEGER", true, 0));
                final HashSet<b.b_2> _foreignKeysUserinfo = new HashSet<b.b_2>(0);
                final HashSet<b.d> _indicesUserinfo = new HashSet<b.d>(0);
                final b _infoUserinfo = new b("userinfo", _columnsUserinfo, _foreignKeysUserinfo, _indicesUserinfo);
                final b _existingUserinfo = b.a(_db, "userinfo");
                if (!_infoUserinfo.equals(_existingUserinfo)) {
                    throw new IllegalStateException("Migration didn't properly handle userinfo(com.elrinix.biubiu.me.UserProfileEntity).\n"
                            + " Expected:\n" + _infoUserinfo + "\n"
                            + " Found:\n" + _existingUserinfo);
                }
            }
        }, "82d333a9aa17cd6610cd60228871a9c4", "a4474a9843aae6288a43c049d1d95b05");
        final SupportSQLiteOpenHelper.b.a _sqliteConfigBuilder = SupportSQLiteOpenHelper.b.a(config.b);
        _sqliteConfigBuilder.b = config.c;
        _sqliteConfigBuilder.c = _openCallback;
        final SupportSQLiteOpenHelper.b _sqliteConfig = _sqliteConfigBuilder.a();
        final SupportSQLiteOpenHelper _helper = config.a.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected d createInvalidationTracker() {
        // Lists every table in this database; a new table has to be added here too.
        return new d(this, "account_info", "userinfo");
    }

    @Override
    public void clearAllTables() {
        // Must not run on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so either both tables are emptied or neither is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `account_info`");
            _db.execSQL("DELETE FROM `userinfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full checkpoint moves WAL contents into the main file before VACUUM rewrites it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped if an outer one is
            // still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Lazy, one instance per database; the volatile field makes the unlocked read see a fully
     * built DAO.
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

    /**
     * Same lazy single-instance pattern as getAccountInfoDao.
     */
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
