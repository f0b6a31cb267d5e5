package com.elrinix.biubiu.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.e;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.me.UserProfileEntity;
import com.elrinix.sigma.base.db.BaseDataBase;

/**
 * Raising version needs a matching migration added in CREATOR, and the columns in
 * BasicInfoDataBase_Impl updated to match.
 */
@Database(entities = {AccountEntity.class, UserProfileEntity.class}, version = 2, exportSchema = false)
abstract class BasicInfoDataBase extends RocketsBaseDataBase implements IBasicDataBase {
	public static BaseDataBase.DBCreator<BasicInfoDataBase> CREATOR = new BaseDataBase.DBCreator<BasicInfoDataBase>() {

		@Override
		public BasicInfoDataBase create(String dbName) {
			// MIGRATION_1_2 lets version-1 files upgrade in place instead of failing on open.
			BasicInfoDataBase db = e
					.a(AppGlobals.getContext().getApplicationContext(), BasicInfoDataBase.class, dbName)
					.a(MIGRATION_1_2)
					.a();
			return db;
		}
	};

	//version1 -> version2 ： 升级userinfo表（添加了view_count、op_excellent_count、biumoji_count字段（数据库里字段名和entity里字段名要一致））
	static final android.arch.persistence.room.a.a MIGRATION_1_2 = new android.arch.persistence.room.a.a(1, 2) {
		@Override
		public void a(SupportSQLiteDatabase database) {
			// NOT NULL columns need DEFAULT 0 so rows already in the table get a value.
			database.execSQL("ALTER TABLE userinfo ADD COLUMN view_count INTEGER DEFAULT 0 NOT NULL");
			database.execSQL("ALTER TABLE userinfo ADD COLUMN op_excellent_count INTEGER DEFAULT 0 NOT NULL");
			database.execSQL("ALTER TABLE userinfo ADD COLUMN biumoji_count INTEGER DEFAULT 0 NOT NULL");
		}
	};
}
