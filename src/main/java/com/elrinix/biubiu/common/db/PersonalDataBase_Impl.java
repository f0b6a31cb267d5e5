/*
 * Supplies the concrete Room database behind PersonalDataBase: it builds the SQLite open helper
 * that creates, drops and checks nine tables, registers the same nine tables for change tracking,
 * empties them on request, and hands out nine DAO objects that are each built with this database.
 * Control starts in createOpenHelper, whose RoomOpenHelper delegate is called back while the
 * database opens: on a fresh file it creates the schema, after a migration it checks the schema,
 * and on every open it stores the database and starts invalidation tracking. The table names are
 * repeated in createAllTables, dropAllTables, validateMigration, createInvalidationTracker and
 * clearAllTables. When a table is added or renamed, all five must change together. The DAO getters
 * create their objects on first use and lock on this instance while doing so.
 */
package com.elrinix.biubiu.common.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.elrinix.biubiu.features.base.card.datasource.CacheCardEntityDao;
import com.elrinix.biubiu.features.base.card.datasource.CacheCardEntityDaoImpl;
import com.elrinix.biubiu.features.base.card.datasource.CardEntityDao;
import com.elrinix.biubiu.features.base.card.datasource.CardEntityDaoImpl;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatusDao;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatusDaoImpl;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataDao;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataDaoImpl;
import com.elrinix.biubiu.features.base.centre.interact.InteractPlayDao;
import com.elrinix.biubiu.features.base.centre.interact.InteractPlayDaoImpl;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.CaptionThisDao;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.CaptionThisDaoImpl;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.TrendingTopicDao;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.TrendingTopicDaoImpl;
import com.elrinix.biubiu.message.MessageDao;
import com.elrinix.biubiu.message.MessageDaoImpl;
import com.elrinix.biubiu.ugc.db.dao.UgcUploadDao;
import com.elrinix.biubiu.ugc.db.dao.UgcUploadDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database for nine tables. It adds no public state beyond nine cached DAO references that
 * start as null and are filled the first time each getter is called.
 */
@SuppressWarnings("unchecked")
public class PersonalDataBase_Impl extends PersonalDataBase {
    /**
     * Each of the nine DAO fields is volatile so that the unlocked null check in its getter sees a
     * reference fully published by another thread's synchronized block. Without volatile, the
     * double-checked pattern in the getters could expose a half-built object.
     */
    private volatile MessageDao _messageDao;

    private volatile FollowStatusDao _followStatusDao;

    private volatile InteractDataDao _interactDataDao;

    private volatile CardEntityDao _cardEntityDao;

    private volatile UgcUploadDao _ugcUploadDao;

    private volatile CacheCardEntityDao _cacheCardEntityDao;

    private volatile CaptionThisDao _captionThisDao;

    private volatile TrendingTopicDao _trendingTopicDao;

    private volatile InteractPlayDao _interactPlayDao;

    /**
     * Builds the helper Room uses to open the database file. The delegate below holds all schema
     * knowledge. It is wrapped in a RoomOpenHelper callback, passed into a platform helper
     * configuration, and the factory from the incoming configuration produces the actual helper
     * that is returned.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 8 given to the Delegate is the schema version. RoomOpenHelper compares it with the
        // version stored in the file to decide between create, migrate and plain open. The two
        // strings passed after the delegate are the identity strings RoomOpenHelper checks against
        // room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // msgId is the only key, so writing a message with an existing msgId conflicts
                // with the stored row instead of adding a second one. type and status are NOT NULL
                // and must always be given a value.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`msgId` TEXT NOT NULL, `start_time` TEXT, `content` TEXT, `type` INTEGER NOT NULL, `url` TEXT, `sendUserInfoStr` TEXT, `status` INTEGER NOT NULL, `articleInfoStr` TEXT, PRIMARY KEY(`msgId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FollowStatus` (`id` TEXT NOT NULL, `status` INTEGER, `lastSyncTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `InteractData` (`id` TEXT NOT NULL, `lastSyncTime` INTEGER NOT NULL, `likeCount` INTEGER, `playCount` INTEGER, `commentCount` INTEGER, `shareCount` INTEGER, `unlikeCount` INTEGER, `likeStatus` INTEGER, `rebiuCount` INTEGER, `optionInfo` TEXT, `voteId` TEXT, `totalCount` INTEGER, PRIMARY KEY(`id`))");
                // CardEntity rows are keyed by the triple sourceType, groupId, itemId in that
                // order. The same itemId may appear once per sourceType and groupId pair; for
                // example (a, g1, x) and (a, g2, x) can coexist.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CardEntity` (`sourceType` TEXT NOT NULL, `groupId` TEXT NOT NULL, `itemId` TEXT NOT NULL, `dataType` INTEGER, `sortIndex` INTEGER NOT NULL, `lang` TEXT, `itemType` INTEGER NOT NULL, `styleType` INTEGER NOT NULL, `cardBeanStr` TEXT, `recoId` TEXT, PRIMARY KEY(`sourceType`, `groupId`, `itemId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ugc_post` (`task_id` TEXT NOT NULL, `content` TEXT, `extra` TEXT, `mIsCreateChallenge` INTEGER NOT NULL, `video_task_id` TEXT, `video_vid` TEXT, `video_path` TEXT, `video_duration` TEXT, `video_styleType` INTEGER, `challenge_id` TEXT, `challenge_title` TEXT, `challenge_summary` TEXT, PRIMARY KEY(`task_id`))");
                // Same column list and composite key as CardEntity, but held in a separate table.
                // Rows in one do not affect the other.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CacheCardEntity` (`sourceType` TEXT NOT NULL, `groupId` TEXT NOT NULL, `itemId` TEXT NOT NULL, `dataType` INTEGER, `sortIndex` INTEGER NOT NULL, `lang` TEXT, `itemType` INTEGER NOT NULL, `styleType` INTEGER NOT NULL, `cardBeanStr` TEXT, `recoId` TEXT, PRIMARY KEY(`sourceType`, `groupId`, `itemId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CaptionThisEntity` (`id` TEXT NOT NULL, `itemType` INTEGER NOT NULL, `reqtime` INTEGER NOT NULL, `sortIndex` INTEGER NOT NULL, `beanJson` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `TrendingTopicEntity` (`id` TEXT NOT NULL, `itemType` INTEGER NOT NULL, `sortIndex` INTEGER NOT NULL, `reqTime` INTEGER NOT NULL, `beanJson` TEXT, PRIMARY KEY(`id`))");
                // The key lists playTm before itemId, so playTm is key position 1 and itemId
                // position 2. validateMigration below expects exactly those positions, and
                // swapping them in either place would make validation fail.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `InteractPlayEntity` (`itemId` TEXT NOT NULL, `playTm` INTEGER NOT NULL, `authorId` TEXT, `recoId` TEXT, `sourceType` TEXT, `playCount` INTEGER NOT NULL, PRIMARY KEY(`playTm`, `itemId`))");
                // Room's bookkeeping table. It is created here, alongside the entity tables, so
                // the identity row below can be written in the same creation pass.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE with a fixed id keeps this table at one row: a repeated run
                // overwrites the row instead of adding another. The stored string is identical to
                // the first identity string passed to RoomOpenHelper at the end of this delegate,
                // and the two must be kept identical.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ff67f1b54d30e7ec9b5ee2c70a89236a\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `messages`");
                _db.execSQL("DROP TABLE IF EXISTS `FollowStatus`");
                _db.execSQL("DROP TABLE IF EXISTS `InteractData`");
                _db.execSQL("DROP TABLE IF EXISTS `CardEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `ugc_post`");
                _db.execSQL("DROP TABLE IF EXISTS `CacheCardEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `CaptionThisEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `TrendingTopicEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `InteractPlayEntity`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Walks the registered callbacks and invokes their creation hook.
                if (mCallbacks != null) {
                    // mCallbacks stays null when no callbacks were configured, hence the guard
                    // above. The size is read once, so callbacks added during the loop are not
                    // visited.
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker and the callbacks run, so that anything they
                // call through this database already finds an open connection.
                mDatabase = _db;
                // Prepares change tracking on this connection for the nine tables named in
                // createInvalidationTracker.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        // Callbacks are told about the open only after tracking is ready, so a
                        // callback that queries or writes already triggers invalidation.
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each Column takes a name, a SQL type, a not-null flag and a primary-key
                // position, where 0 means the column is not part of the key. msgId is position 1
                // because it is the only key column; the map is sized for the eight columns.
                final HashMap<String, TableInfo.Column> _columnsMessages = new HashMap<String, TableInfo.Column>(8);
                _columnsMessages.put("msgId", new TableInfo.Column("msgId", "TEXT", true, 1));
                _columnsMessages.put("start_time", new TableInfo.Column("start_time", "TEXT", false, 0));
                _columnsMessages.put("content", new TableInfo.Column("content", "TEXT", false, 0));
                _columnsMessages.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                _columnsMessages.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                _columnsMessages.put("sendUserInfoStr", new TableInfo.Column("sendUserInfoStr", "TEXT", false, 0));
                _columnsMessages.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                _columnsMessages.put("articleInfoStr", new TableInfo.Column("articleInfoStr", "TEXT", false, 0));
                // Both sets are empty, so the real table must also have no foreign keys and no
                // indices for the comparison below to pass.
                final HashSet<TableInfo.ForeignKey> _foreignKeysMessages = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMessages = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMessages = new TableInfo("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
                // Reads the columns, foreign keys and indices that the file actually has for
                // messages, so that the expected and found schemas can be compared as whole
                // objects.
                final TableInfo _existingMessages = TableInfo.read(_db, "messages");
                // Any difference in a column name, type, nullability or key position fails here.
                // The message prints both schemas so the offending column can be found.
                if (! _infoMessages.equals(_existingMessages)) {
                    throw new IllegalStateException("Migration didn't properly handle messages(com.elrinix.biubiu.message.entity.MessageEntity).\n"
                            + " Expected:\n" + _infoMessages + "\n"
                            + " Found:\n" + _existingMessages);
                }
                // status is nullable while lastSyncTime is required, matching the NOT NULL choices
                // in the CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsFollowStatus = new HashMap<String, TableInfo.Column>(3);
                _columnsFollowStatus.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsFollowStatus.put("status", new TableInfo.Column("status", "INTEGER", false, 0));
                _columnsFollowStatus.put("lastSyncTime", new TableInfo.Column("lastSyncTime", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFollowStatus = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFollowStatus = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFollowStatus = new TableInfo("FollowStatus", _columnsFollowStatus, _foreignKeysFollowStatus, _indicesFollowStatus);
                final TableInfo _existingFollowStatus = TableInfo.read(_db, "FollowStatus");
                if (! _infoFollowStatus.equals(_existingFollowStatus)) {
                    throw new IllegalStateException("Migration didn't properly handle FollowStatus(com.elrinix.biubiu.features.base.centre.follow.FollowStatusEntity).\n"
                            + " Expected:\n" + _infoFollowStatus + "\n"
                            + " Found:\n" + _existingFollowStatus);
                }
                // Only id and lastSyncTime are required; all counters, likeStatus, optionInfo and
                // voteId may be null, so a row can be stored before its counts are known.
                final HashMap<String, TableInfo.Column> _columnsInteractData = new HashMap<String, TableInfo.Column>(12);
                _columnsInteractData.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsInteractData.put("lastSyncTime", new TableInfo.Column("lastSyncTime", "INTEGER", true, 0));
                _columnsInteractData.put("likeCount", new TableInfo.Column("likeCount", "INTEGER", false, 0));
                _columnsInteractData.put("playCount", new TableInfo.Column("playCount", "INTEGER", false, 0));
                _columnsInteractData.put("commentCount", new TableInfo.Column("commentCount", "INTEGER", false, 0));
                _columnsInteractData.put("shareCount", new TableInfo.Column("shareCount", "INTEGER", false, 0));
                _columnsInteractData.put("unlikeCount", new TableInfo.Column("unlikeCount", "INTEGER", false, 0));
                _columnsInteractData.put("likeStatus", new TableInfo.Column("likeStatus", "INTEGER", false, 0));
                _columnsInteractData.put("rebiuCount", new TableInfo.Column("rebiuCount", "INTEGER", false, 0));
                _columnsInteractData.put("optionInfo", new TableInfo.Column("optionInfo", "TEXT", false, 0));
                _columnsInteractData.put("voteId", new TableInfo.Column("voteId", "TEXT", false, 0));
                _columnsInteractData.put("totalCount", new TableInfo.Column("totalCount", "INTEGER", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysInteractData = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesInteractData = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoInteractData = new TableInfo("InteractData", _columnsInteractData, _foreignKeysInteractData, _indicesInteractData);
                final TableInfo _existingInteractData = TableInfo.read(_db, "InteractData");
                if (! _infoInteractData.equals(_existingInteractData)) {
                    throw new IllegalStateException("Migration didn't properly handle InteractData(com.elrinix.biubiu.features.base.centre.interact.InteractDataEntity).\n"
                            + " Expected:\n" + _infoInteractData + "\n"
                            + " Found:\n" + _existingInteractData);
                }
                // Positions 1, 2 and 3 follow the order of PRIMARY KEY(sourceType, groupId,
                // itemId) in the CREATE statement. Reordering the key in one place but not the
                // other makes this check throw.
                final HashMap<String, TableInfo.Column> _columnsCardEntity = new HashMap<String, TableInfo.Column>(10);
                _columnsCardEntity.put("sourceType", new TableInfo.Column("sourceType", "TEXT", true, 1));
                _columnsCardEntity.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 2));
                _columnsCardEntity.put("itemId", new TableInfo.Column("itemId", "TEXT", true, 3));
                _columnsCardEntity.put("dataType", new TableInfo.Column("dataType", "INTEGER", false, 0));
                _columnsCardEntity.put("sortIndex", new TableInfo.Column("sortIndex", "INTEGER", true, 0));
                _columnsCardEntity.put("lang", new TableInfo.Column("lang", "TEXT", false, 0));
                _columnsCardEntity.put("itemType", new TableInfo.Column("itemType", "INTEGER", true, 0));
                _columnsCardEntity.put("styleType", new TableInfo.Column("styleType", "INTEGER", true, 0));
                _columnsCardEntity.put("cardBeanStr", new TableInfo.Column("cardBeanStr", "TEXT", false, 0));
                _columnsCardEntity.put("recoId", new TableInfo.Column("recoId", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCardEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCardEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCardEntity = new TableInfo("CardEntity", _columnsCardEntity, _foreignKeysCardEntity, _indicesCardEntity);
                final TableInfo _existingCardEntity = TableInfo.read(_db, "CardEntity");
                if (! _infoCardEntity.equals(_existingCardEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle CardEntity(com.elrinix.biubiu.features.base.card.datasource.CardEntity).\n"
                            + " Expected:\n" + _infoCardEntity + "\n"
                            + " Found:\n" + _existingCardEntity);
                }
                // mIsCreateChallenge is the only NOT NULL column besides task_id. All video and
                // challenge fields may be absent.
                final HashMap<String, TableInfo.Column> _columnsUgcPost = new HashMap<String, TableInfo.Column>(12);
                _columnsUgcPost.put("task_id", new TableInfo.Column("task_id", "TEXT", true, 1));
                _columnsUgcPost.put("content", new TableInfo.Column("content", "TEXT", false, 0));
                _columnsUgcPost.put("extra", new TableInfo.Column("extra", "TEXT", false, 0));
                _columnsUgcPost.put("mIsCreateChallenge", new TableInfo.Column("mIsCreateChallenge", "INTEGER", true, 0));
                _columnsUgcPost.put("video_task_id", new TableInfo.Column("video_task_id", "TEXT", false, 0));
                _columnsUgcPost.put("video_vid", new TableInfo.Column("video_vid", "TEXT", false, 0));
                _columnsUgcPost.put("video_path", new TableInfo.Column("video_path", "TEXT", false, 0));
                _columnsUgcPost.put("video_duration", new TableInfo.Column("video_duration", "TEXT", false, 0));
                _columnsUgcPost.put("video_styleType", new TableInfo.Column("video_styleType", "INTEGER", false, 0));
                _columnsUgcPost.put("challenge_id", new TableInfo.Column("challenge_id", "TEXT", false, 0));
                _columnsUgcPost.put("challenge_title", new TableInfo.Column("challenge_title", "TEXT", false, 0));
                _columnsUgcPost.put("challenge_summary", new TableInfo.Column("challenge_summary", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUgcPost = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUgcPost = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUgcPost = new TableInfo("ugc_post", _columnsUgcPost, _foreignKeysUgcPost, _indicesUgcPost);
                final TableInfo _existingUgcPost = TableInfo.read(_db, "ugc_post");
                if (! _infoUgcPost.equals(_existingUgcPost)) {
                    throw new IllegalStateException("Migration didn't properly handle ugc_post(com.elrinix.biubiu.ugc.db.entity.UgcPostEntity).\n"
                            + " Expected:\n" + _infoUgcPost + "\n"
                            + " Found:\n" + _existingUgcPost);
                }
                // Same expected shape as CardEntity. The two tables are checked independently, so
                // a migration has to alter both when their shared layout changes.
                final HashMap<String, TableInfo.Column> _columnsCacheCardEntity = new HashMap<String, TableInfo.Column>(10);
                _columnsCacheCardEntity.put("sourceType", new TableInfo.Column("sourceType", "TEXT", true, 1));
                _columnsCacheCardEntity.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 2));
                _columnsCacheCardEntity.put("itemId", new TableInfo.Column("itemId", "TEXT", true, 3));
                _columnsCacheCardEntity.put("dataType", new TableInfo.Column("dataType", "INTEGER", false, 0));
                _columnsCacheCardEntity.put("sortIndex", new TableInfo.Column("sortIndex", "INTEGER", true, 0));
                _columnsCacheCardEntity.put("lang", new TableInfo.Column("lang", "TEXT", false, 0));
                _columnsCacheCardEntity.put("itemType", new TableInfo.Column("itemType", "INTEGER", true, 0));
                _columnsCacheCardEntity.put("styleType", new TableInfo.Column("styleType", "INTEGER", true, 0));
                _columnsCacheCardEntity.put("cardBeanStr", new TableInfo.Column("cardBeanStr", "TEXT", false, 0));
                _columnsCacheCardEntity.put("recoId", new TableInfo.Column("recoId", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCacheCardEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCacheCardEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCacheCardEntity = new TableInfo("CacheCardEntity", _columnsCacheCardEntity, _foreignKeysCacheCardEntity, _indicesCacheCardEntity);
                final TableInfo _existingCacheCardEntity = TableInfo.read(_db, "CacheCardEntity");
                if (! _infoCacheCardEntity.equals(_existingCacheCardEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle CacheCardEntity(com.elrinix.biubiu.features.base.card.datasource.CacheCardEntity).\n"
                            + " Expected:\n" + _infoCacheCardEntity + "\n"
                            + " Found:\n" + _existingCacheCardEntity);
                }
                // Column names are compared exactly, so this table's reqtime must stay lowercase
                // here and in the CREATE statement, unlike reqTime in TrendingTopicEntity.
                final HashMap<String, TableInfo.Column> _columnsCaptionThisEntity = new HashMap<String, TableInfo.Column>(5);
                _columnsCaptionThisEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsCaptionThisEntity.put("itemType", new TableInfo.Column("itemType", "INTEGER", true, 0));
                _columnsCaptionThisEntity.put("reqtime", new TableInfo.Column("reqtime", "INTEGER", true, 0));
                _columnsCaptionThisEntity.put("sortIndex", new TableInfo.Column("sortIndex", "INTEGER", true, 0));
                _columnsCaptionThisEntity.put("beanJson", new TableInfo.Column("beanJson", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCaptionThisEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCaptionThisEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCaptionThisEntity = new TableInfo("CaptionThisEntity", _columnsCaptionThisEntity, _foreignKeysCaptionThisEntity, _indicesCaptionThisEntity);
                final TableInfo _existingCaptionThisEntity = TableInfo.read(_db, "CaptionThisEntity");
                if (! _infoCaptionThisEntity.equals(_existingCaptionThisEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle CaptionThisEntity(com.elrinix.biubiu.features.homepage.content.tab_new.model.CaptionThisEntity).\n"
                            + " Expected:\n" + _infoCaptionThisEntity + "\n"
                            + " Found:\n" + _existingCaptionThisEntity);
                }
                // Column order differs from CaptionThisEntity, where sortIndex follows reqtime.
                // Only names and attributes are compared, not column order, so that difference has
                // no effect here.
                final HashMap<String, TableInfo.Column> _columnsTrendingTopicEntity = new HashMap<String, TableInfo.Column>(5);
                _columnsTrendingTopicEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                _columnsTrendingTopicEntity.put("itemType", new TableInfo.Column("itemType", "INTEGER", true, 0));
                _columnsTrendingTopicEntity.put("sortIndex", new TableInfo.Column("sortIndex", "INTEGER", true, 0));
                _columnsTrendingTopicEntity.put("reqTime", new TableInfo.Column("reqTime", "INTEGER", true, 0));
                _columnsTrendingTopicEntity.put("beanJson", new TableInfo.Column("beanJson", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTrendingTopicEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTrendingTopicEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTrendingTopicEntity = new TableInfo("TrendingTopicEntity", _columnsTrendingTopicEntity, _foreignKeysTrendingTopicEntity, _indicesTrendingTopicEntity);
                final TableInfo _existingTrendingTopicEntity = TableInfo.read(_db, "TrendingTopicEntity");
                if (! _infoTrendingTopicEntity.equals(_existingTrendingTopicEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle TrendingTopicEntity(com.elrinix.biubiu.features.homepage.content.tab_new.model.TrendingTopicEntity).\n"
                            + " Expected:\n" + _infoTrendingTopicEntity + "\n"
                            + " Found:\n" + _existingTrendingTopicEntity);
                }
                // itemId is put first but given key position 2, and playTm key position 1.
                // Position, not insertion order, is what must match PRIMARY KEY(playTm, itemId).
                final HashMap<String, TableInfo.Column> _columnsInteractPlayEntity = new HashMap<String, TableInfo.Column>(6);
                _columnsInteractPlayEntity.put("itemId", new TableInfo.Column("itemId", "TEXT", true, 2));
                _columnsInteractPlayEntity.put("playTm", new TableInfo.Column("playTm", "INTEGER", true, 1));
                _columnsInteractPlayEntity.put("authorId", new TableInfo.Column("authorId", "TEXT", false, 0));
                _columnsInteractPlayEntity.put("recoId", new TableInfo.Column("recoId", "TEXT", false, 0));
                _columnsInteractPlayEntity.put("sourceType", new TableInfo.Column("sourceType", "TEXT", false, 0));
                _columnsInteractPlayEntity.put("playCount", new TableInfo.Column("playCount", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysInteractPlayEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesInteractPlayEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoInteractPlayEntity = new TableInfo("InteractPlayEntity", _columnsInteractPlayEntity, _foreignKeysInteractPlayEntity, _indicesInteractPlayEntity);
                final TableInfo _existingInteractPlayEntity = TableInfo.read(_db, "InteractPlayEntity");
                if (! _infoInteractPlayEntity.equals(_existingInteractPlayEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle InteractPlayEntity(com.elrinix.biubiu.features.base.centre.interact.InteractPlayEntity).\n"
                            + " Expected:\n" + _infoInteractPlayEntity + "\n"
                            + " Found:\n" + _existingInteractPlayEntity);
                }
            }
        }, "ff67f1b54d30e7ec9b5ee2c70a89236a", "c19da62c5f48390132c0d9b88f6be3bc");
        // The helper configuration takes the context and file name from the Room configuration and
        // attaches the callback built above, so every create, upgrade and open on this file goes
        // through the delegate.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The helper comes from the factory carried in the configuration rather than a fixed
        // class, so the underlying SQLite implementation is whatever the database builder
        // supplied.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "messages", "FollowStatus", "InteractData", "CardEntity", "ugc_post", "CacheCardEntity", "CaptionThisEntity", "TrendingTopicEntity", "InteractPlayEntity");
    }

    @Override
    public void clearAllTables() {
        // Rejects calls made on the main thread, because the deletes, checkpoint and VACUUM below
        // run synchronously.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All nine deletes run in one transaction, so either every table is emptied or, if any
            // statement throws, none are.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `messages`");
            _db.execSQL("DELETE FROM `FollowStatus`");
            _db.execSQL("DELETE FROM `InteractData`");
            _db.execSQL("DELETE FROM `CardEntity`");
            _db.execSQL("DELETE FROM `ugc_post`");
            _db.execSQL("DELETE FROM `CacheCardEntity`");
            _db.execSQL("DELETE FROM `CaptionThisEntity`");
            _db.execSQL("DELETE FROM `TrendingTopicEntity`");
            _db.execSQL("DELETE FROM `InteractPlayEntity`");
            // Marks the transaction as committed. If an exception skips this line, endTransaction
            // in the finally block rolls all deletes back.
            super.setTransactionSuccessful();
        } finally {
            // Ends the transaction in both the normal and the failing case, so the connection is
            // never left holding an open transaction.
            super.endTransaction();
            // Forces a full write-ahead-log checkpoint so the deleted pages reach the main file
            // before VACUUM. The returned cursor is closed straight away because only the side
            // effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. If the caller had already opened an outer
            // transaction, endTransaction above only closed the inner one, inTransaction stays
            // true, and the VACUUM is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public MessageDao getMessageDao() {
        if (_messageDao != null) {
            return _messageDao;
        } else {
            synchronized(this) {
                if(_messageDao == null) {
                    _messageDao = new MessageDaoImpl(this);
                }
                // Returns from inside the lock so the caller gets the value this thread either
                // created or found, not a second unlocked read.
                return _messageDao;
            }
        }
    }

    @Override
    public FollowStatusDao getFollowStatusDao() {
        if (_followStatusDao != null) {
            return _followStatusDao;
        } else {
            synchronized(this) {
                if(_followStatusDao == null) {
                    _followStatusDao = new FollowStatusDaoImpl(this);
                }
                return _followStatusDao;
            }
        }
    }

    @Override
    public InteractDataDao getInteractDataDao() {
        if (_interactDataDao != null) {
            return _interactDataDao;
        } else {
            synchronized(this) {
                if(_interactDataDao == null) {
                    _interactDataDao = new InteractDataDaoImpl(this);
                }
                return _interactDataDao;
            }
        }
    }

    @Override
    public CardEntityDao getCardEntityDao() {
        if (_cardEntityDao != null) {
            return _cardEntityDao;
        } else {
            synchronized(this) {
                if(_cardEntityDao == null) {
                    _cardEntityDao = new CardEntityDaoImpl(this);
                }
                return _cardEntityDao;
            }
        }
    }

    @Override
    public UgcUploadDao getUgcPostInfoDao() {
        if (_ugcUploadDao != null) {
            return _ugcUploadDao;
        } else {
            synchronized(this) {
                if(_ugcUploadDao == null) {
                    _ugcUploadDao = new UgcUploadDaoImpl(this);
                }
                return _ugcUploadDao;
            }
        }
    }

    @Override
    public CacheCardEntityDao getCacheCardEntityDao() {
        if (_cacheCardEntityDao != null) {
            return _cacheCardEntityDao;
        } else {
            synchronized(this) {
                if(_cacheCardEntityDao == null) {
                    _cacheCardEntityDao = new CacheCardEntityDaoImpl(this);
                }
                return _cacheCardEntityDao;
            }
        }
    }

    @Override
    public CaptionThisDao getCaptionThisDao() {
        if (_captionThisDao != null) {
            return _captionThisDao;
        } else {
            synchronized(this) {
                if(_captionThisDao == null) {
                    _captionThisDao = new CaptionThisDaoImpl(this);
                }
                return _captionThisDao;
            }
        }
    }

    @Override
    public TrendingTopicDao getTrendingTopicDao() {
        if (_trendingTopicDao != null) {
            return _trendingTopicDao;
        } else {
            synchronized(this) {
                if(_trendingTopicDao == null) {
                    _trendingTopicDao = new TrendingTopicDaoImpl(this);
                }
                return _trendingTopicDao;
            }
        }
    }

    @Override
    public InteractPlayDao getInteractPlayDao() {
        if (_interactPlayDao != null) {
            return _interactPlayDao;
        } else {
            synchronized(this) {
                if(_interactPlayDao == null) {
                    _interactPlayDao = new InteractPlayDaoImpl(this);
                }
                return _interactPlayDao;
            }
        }
    }
}
