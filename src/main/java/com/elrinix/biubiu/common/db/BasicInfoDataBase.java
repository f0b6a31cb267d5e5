/*
 * Room database for account and user profile entities at schema version 2. CREATOR builds it with
 * the application context and a migration that adds three counter columns to userinfo.
 */
package com.elrinix.biubiu.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.migration.Migration;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.me.UserProfileEntity;
import com.elrinix.sigma.base.db.BaseDataBase;

/**
 * Raising the version needs a new Migration registered in CREATOR, or Room cannot open databases
 * still at the old version.
 */
@Database(entities = {AccountEntity.class, UserProfileEntity.class}, version = 2, exportSchema = false)
public abstract class BasicInfoDataBase extends RocketsBaseDataBase implements IBasicDataBase {
	public static BaseDataBase.DBCreator<BasicInfoDataBase> CREATOR = new BaseDataBase.DBCreator<BasicInfoDataBase>() {

		@Override
		public BasicInfoDataBase create(String dbName) {
			BasicInfoDataBase db = Room
					.databaseBuilder(AppGlobals.getContext().getApplicationContext(), BasicInfoDataBase.class, dbName)
					.addMigrations(MIGRATION_1_2)
					.build();
			return db;
		}
	};

	//version1 -> version2 ： 升级userinfo表（添加了view_count、op_excellent_count、biumoji_count字段（数据库里字段名和entity里字段名要一致））
	static final Migration MIGRATION_1_2 = new Migration(1, 2) {
		@Override
		public void migrate(SupportSQLiteDatabase database) {
			// Each column gets DEFAULT 0 NOT NULL, so existing rows receive 0 and the table
			// matches the not-null columns checked after migrating.
			database.execSQL("ALTER TABLE userinfo ADD COLUMN view_count INTEGER DEFAULT 0 NOT NULL");
			database.execSQL("ALTER TABLE userinfo ADD COLUMN op_excellent_count INTEGER DEFAULT 0 NOT NULL");
			database.execSQL("ALTER TABLE userinfo ADD COLUMN biumoji_count INTEGER DEFAULT 0 NOT NULL");
		}
	};
}
