/*
 * Room database for per-user data, at schema version 8 with nine entity tables. It upgrades older
 * files through a chain of one-step migrations, and its CREATOR builds instances from a given file
 * name. Room runs the steps in sequence. For example, a version-5 file goes through 5→6, 6→7 and
 * then 7→8. If any step were missing, Room would throw when opening the older file.
 */
package com.elrinix.biubiu.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.features.base.card.datasource.CacheCardEntity;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatusEntity;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataEntity;
import com.elrinix.biubiu.features.base.centre.interact.InteractPlayEntity;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.CaptionThisEntity;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.TrendingTopicEntity;
import com.elrinix.biubiu.message.entity.MessageEntity;
import com.elrinix.biubiu.ugc.db.entity.UgcPostEntity;

@Database(entities = {MessageEntity.class, FollowStatusEntity.class, InteractDataEntity.class,
        CardEntity.class, UgcPostEntity.class, CacheCardEntity.class, CaptionThisEntity.class,
        TrendingTopicEntity.class, InteractPlayEntity.class}, version = 8, exportSchema = false)
public abstract class PersonalDataBase extends RocketsBaseDataBase implements IPersonalDataBase {
    // This step makes no change, but it must stay registered so that a version-1 file still has an
    // unbroken path to the current version.
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // no schema change
        }
    };

    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The new column is nullable and has no default, so existing rows read null for it
            // after the upgrade.
            database.execSQL("ALTER TABLE CardEntity"
                    + " ADD COLUMN recoId TEXT");
        }
    };

    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ugc_post"
                    + " ADD COLUMN extra TEXT");
        }
    };

    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Room checks the table against the schema it derives from the entity when the
            // database opens. The column names, types, NOT NULL flags and composite primary key
            // here must therefore match CacheCardEntity exactly, or opening fails after the
            // migration.
            database.execSQL("CREATE TABLE IF NOT EXISTS `CacheCardEntity` (`sourceType` TEXT NOT NULL,"
                    + " `groupId` TEXT NOT NULL, `itemId` TEXT NOT NULL, `dataType` INTEGER,"
                    + " `sortIndex` INTEGER NOT NULL, `lang` TEXT, `itemType` INTEGER NOT NULL,"
                    + " `styleType` INTEGER NOT NULL, `cardBeanStr` TEXT, `recoId` TEXT,"
                    + " PRIMARY KEY(`sourceType`, `groupId`, `itemId`))");
        }
    };

    static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE InteractData"
                    + " ADD COLUMN rebiuCount INTEGER");
        }
    };

    static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Both tables are created in one step because both entities joined the schema at
            // version 7. IF NOT EXISTS keeps the step harmless if a table is already present.
            database.execSQL("CREATE TABLE IF NOT EXISTS `CaptionThisEntity` (`id` TEXT NOT NULL,"
                    + " `itemType` INTEGER NOT NULL,"
                    + " `reqtime` INTEGER NOT NULL, `sortIndex` INTEGER NOT NULL,"
                    + " `beanJson` TEXT, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `TrendingTopicEntity` (`id`"
                    + " TEXT NOT NULL, `itemType` INTEGER NOT NULL, `sortIndex` INTEGER NOT NULL,"
                    + " `reqTime` INTEGER NOT NULL, `beanJson` TEXT, PRIMARY KEY(`id`))");
        }
    };

    static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The primary key is (playTm, itemId), so one item can hold several rows that differ
            // only by play time.
            database.execSQL("CREATE TABLE IF NOT EXISTS `InteractPlayEntity` (`itemId` TEXT NOT NULL, `playTm` INTEGER NOT NULL, `authorId` TEXT, `recoId` TEXT, `sourceType` TEXT, `playCount` INTEGER NOT NULL, PRIMARY KEY(`playTm`, `itemId`))");
        }
    };

    public static DBCreator<PersonalDataBase> CREATOR = new DBCreator<PersonalDataBase>() {
        @Override
        public PersonalDataBase create(String dbname) {
            // Uses the application context so the database does not keep a shorter-lived context
            // alive.
            Context context = AppGlobals.getContext().getApplicationContext();
            // Every migration object must be listed here. If one is declared but not added,
            // upgrades across that step fail.
            return Room.databaseBuilder(context, PersonalDataBase.class, dbname)
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8)
                    .build();
        }
    };
}
