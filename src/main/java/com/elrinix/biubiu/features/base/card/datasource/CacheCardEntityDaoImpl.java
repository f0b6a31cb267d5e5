/*
 * Stores and reads cached card rows in the Room table CacheCardEntity, implementing the
 * CacheCardEntityDao interface. The constructor builds one insertion adapter, one deletion adapter
 * and two reusable delete statements against the given database. Each write method wraps its
 * adapter or statement in a transaction that commits only when every step returns normally. Reads
 * map cursor rows back into CacheCardEntity objects and turn the stored integer code of dataType
 * back into a CardDataType. Group filters in the statement deletes and in getAll use LIKE, so the
 * group id argument acts as a pattern rather than an exact key.
 */
package com.elrinix.biubiu.features.base.card.datasource;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class CacheCardEntityDaoImpl implements CacheCardEntityDao {
    private final RoomDatabase __db;
    /**
     * Shared by both insertAll overloads; it writes whole entities with the INSERT OR REPLACE
     * query below.
     */
    private final EntityInsertionAdapter __insertionAdapterOfCacheCardEntity;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCacheCardEntity;
    /**
     * Room hands out the same compiled statement while it is not in use, which is why delete and
     * cleanUp each give theirs back in a finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByGroupAndItem;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByGroup;

    public CacheCardEntityDaoImpl(RoomDatabase database) {
        this.__db = database;

        // INSERT OR REPLACE replaces a row that collides on a unique key instead of failing, so
        // inserting a card again with the same sourceType, groupId and itemId updates the cached
        // copy rather than throwing.
        __insertionAdapterOfCacheCardEntity = new EntityInsertionAdapter<CacheCardEntity>(database) {
            @Override
            public final String createQuery() {
                return "INSERT OR REPLACE INTO `CacheCardEntity`(`sourceType`,`groupId`,`itemId`,`dataType`,`sortIndex`,`lang`,`itemType`,`styleType`,`cardBeanStr`,`recoId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement statement, CacheCardEntity entity) {
                // Placeholders 1 to 10 follow the column order in createQuery; null strings are
                // bound as SQL NULL rather than skipped, so later positions never shift.
                if (entity.getSourceType() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getSourceType());
                }

                if (entity.getGroupId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getGroupId());
                }

                if (entity.getItemId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getItemId());
                }

                // dataType is stored as an integer code; getAll and getViaQuery turn it back with
                // CardDataType.fromCode, so the two conversions must stay paired.
                statement.bindLong(4, CardDataTypeConverter.toCode(entity.getDataType()));
                statement.bindLong(5, entity.getSortIndex());
                if (entity.getLang() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getLang());
                }

                statement.bindLong(7, entity.getItemType());
                statement.bindLong(8, entity.getStyleType());
                if (entity.getCardBeanStr() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getCardBeanStr());
                }

                if (entity.getRecoId() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getRecoId());
                }

            }
        };
        // Deletes one row per entity by matching sourceType, groupId and itemId exactly with =,
        // unlike the LIKE deletes below; every other field of the entity is ignored.
        __deletionAdapterOfCacheCardEntity = new EntityDeletionOrUpdateAdapter<CacheCardEntity>(database) {
            @Override
            public final String createQuery() {
                return "DELETE FROM `CacheCardEntity` WHERE `sourceType` = ? AND `groupId` = ? AND `itemId` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement statement, CacheCardEntity entity) {
                if (entity.getSourceType() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getSourceType());
                }

                if (entity.getGroupId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getGroupId());
                }

                if (entity.getItemId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getItemId());
                }

            }
        };
        // With LIKE, % and _ in either argument act as wildcards, and SQLite compares ASCII
        // letters regardless of case, so the group "ABC" also removes rows stored as "abc".
        __preparedStmtOfDeleteByGroupAndItem = new SharedSQLiteStatement(database) {
            @Override
            public final String createQuery() {
                return "DELETE FROM CacheCardEntity WHERE groupId LIKE ? and itemId LIKE ?";
            }
        };
        // Removes every row whose groupId matches the pattern, whatever its sourceType or itemId.
        __preparedStmtOfDeleteByGroup = new SharedSQLiteStatement(database) {
            @Override
            public final String createQuery() {
                return "DELETE FROM CacheCardEntity WHERE groupId LIKE ?";
            }
        };
    }

    @Override
    public final void insertAll(CacheCardEntity... cacheCardEntities) {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back, so a batch is stored entirely or not at all.
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfCacheCardEntity.insert(cacheCardEntities);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    @Override
    public final void insertAll(List<CacheCardEntity> cacheCardEntities) {
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfCacheCardEntity.insert(cacheCardEntities);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    @Override
    public final void delete(CacheCardEntity... cacheCardEntities) {
        this.__db.beginTransaction();

        try {
            // Runs the keyed delete once per entity inside this single transaction; an entity with
            // no matching row simply affects nothing.
            this.__deletionAdapterOfCacheCardEntity.handleMultiple(cacheCardEntities);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    @Override
    public final void delete(List<CacheCardEntity> cacheCardEntities) {
        this.__db.beginTransaction();

        try {
            this.__deletionAdapterOfCacheCardEntity.handleMultiple(cacheCardEntities);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    @Override
    public final void delete(String groupId, String itemId) {
        // The statement is taken before the transaction and handed back after it ends in finally,
        // so a failed delete still frees it for the next caller.
        final SupportSQLiteStatement statement = this.__preparedStmtOfDeleteByGroupAndItem.acquire();
        this.__db.beginTransaction();

        try {
            // Binding NULL makes "groupId LIKE NULL" evaluate to NULL, so a null argument deletes
            // nothing rather than every row.
            if (groupId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, groupId);
            }

            if (itemId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, itemId);
            }

            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByGroupAndItem.release(statement);
        }

    }

    /**
     * Empties one group of the cache; TabCache's ClearTask calls it with the tab's fixed group id.
     */
    @Override
    public final void cleanUp(String groupId) {
        final SupportSQLiteStatement statement = this.__preparedStmtOfDeleteByGroup.acquire();
        this.__db.beginTransaction();

        try {
            if (groupId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, groupId);
            }

            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByGroup.release(statement);
        }

    }

    @Override
    public final List<CacheCardEntity> getAll(String groupId) {
        // Returns at most 8 rows of the group, lowest sortIndex first: rows with sortIndex 5, 1
        // and 3 come back as 1, 3, 5, and a ninth row is never read.
        final RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM CacheCardEntity WHERE groupId LIKE ? ORDER BY sortIndex ASC limit 8", 1);
        if (groupId == null) {
            sqlQuery.bindNull(1);
        } else {
            sqlQuery.bindString(1, groupId);
        }

        Cursor cursor = this.__db.query(sqlQuery);
        try {
            // The SELECT * result must contain every entity column; getColumnIndexOrThrow raises
            // IllegalArgumentException when one is missing, unlike the lenient lookup in
            // getViaQuery.
            int sourceTypeColumnIndx = cursor.getColumnIndexOrThrow("sourceType");
            int groupIdColumnIndx = cursor.getColumnIndexOrThrow("groupId");
            int itemIdColumnIndx = cursor.getColumnIndexOrThrow("itemId");
            int dataTypeColumnIndx = cursor.getColumnIndexOrThrow("dataType");
            int sortIndexColumnIndx = cursor.getColumnIndexOrThrow("sortIndex");
            int langColumnIndx = cursor.getColumnIndexOrThrow("lang");
            int itemTypeColumnIndx = cursor.getColumnIndexOrThrow("itemType");
            int styleTypeColumnIndx = cursor.getColumnIndexOrThrow("styleType");
            int cardBeanStrColumnIndx = cursor.getColumnIndexOrThrow("cardBeanStr");
            int recoIdColumnIndx = cursor.getColumnIndexOrThrow("recoId");

            // A group with no matching rows yields an empty list, never null.
            List<CacheCardEntity> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                CacheCardEntity cacheCardEntity = new CacheCardEntity();
                cacheCardEntity.setSourceType(cursor.getString(sourceTypeColumnIndx));
                cacheCardEntity.setGroupId(cursor.getString(groupIdColumnIndx));
                cacheCardEntity.setItemId(cursor.getString(itemIdColumnIndx));
                cacheCardEntity.setDataType(CardDataType.fromCode(cursor.getInt(dataTypeColumnIndx)));
                cacheCardEntity.setSortIndex(cursor.getInt(sortIndexColumnIndx));
                cacheCardEntity.setLang(cursor.getString(langColumnIndx));
                cacheCardEntity.setItemType(cursor.getInt(itemTypeColumnIndx));
                cacheCardEntity.setStyleType(cursor.getInt(styleTypeColumnIndx));
                cacheCardEntity.setCardBeanStr(cursor.getString(cardBeanStrColumnIndx));
                cacheCardEntity.setRecoId(cursor.getString(recoIdColumnIndx));
                list.add(cacheCardEntity);
            }

            return list;
        } finally {
            // The cursor is closed and the pooled RoomSQLiteQuery released even if mapping throws;
            // the query object must not be touched after release.
            cursor.close();
            sqlQuery.release();
        }
    }

    @Override
    public final CacheCardEntity getViaQuery(SupportSQLiteQuery query) {
        CacheCardEntity cacheCardEntity = null;
        Cursor cursor = this.__db.query(query);
        try {
            // getColumnIndex returns -1 for a column absent from the query's projection, so a
            // query selecting only some columns still works and the missing fields keep the values
            // of a fresh CacheCardEntity.
            int sourceTypeColumnIndex = cursor.getColumnIndex("sourceType");
            int groupIdColumnIndex = cursor.getColumnIndex("groupId");
            int itemIdColumnIndex = cursor.getColumnIndex("itemId");
            int dataTypeColumnIndex = cursor.getColumnIndex("dataType");
            int sortIndexColumnIndex = cursor.getColumnIndex("sortIndex");
            int langColumnIndex = cursor.getColumnIndex("lang");
            int itemTypeColumnIndex = cursor.getColumnIndex("itemType");
            int styleTypeColumnIndex = cursor.getColumnIndex("styleType");
            int cardBeanStrColumnIndex = cursor.getColumnIndex("cardBeanStr");
            int recoIdColumnIndex = cursor.getColumnIndex("recoId");

            // moveToFirst is false for an empty result, which leaves the null initial value; rows
            // after the first are ignored.
            if (cursor.moveToFirst()) {
                cacheCardEntity = new CacheCardEntity();
                if (sourceTypeColumnIndex != -1) {
                    String sourceType = cursor.getString(sourceTypeColumnIndex);
                    cacheCardEntity.setSourceType(sourceType);
                }

                if (groupIdColumnIndex != -1) {
                    String groupId = cursor.getString(groupIdColumnIndex);
                    cacheCardEntity.setGroupId(groupId);
                }

                if (itemIdColumnIndex != -1) {
                    String itemId = cursor.getString(itemIdColumnIndex);
                    cacheCardEntity.setItemId(itemId);
                }

                if (dataTypeColumnIndex != -1) {
                    CardDataType dataType = CardDataType.fromCode(cursor.getInt(dataTypeColumnIndex));
                    cacheCardEntity.setDataType(dataType);
                }

                if (sortIndexColumnIndex != -1) {
                    int sortIndex = cursor.getInt(sortIndexColumnIndex);
                    cacheCardEntity.setSortIndex(sortIndex);
                }

                if (langColumnIndex != -1) {
                    String lang = cursor.getString(langColumnIndex);
                    cacheCardEntity.setLang(lang);
                }

                if (itemTypeColumnIndex != -1) {
                    int itemType = cursor.getInt(itemTypeColumnIndex);
                    cacheCardEntity.setItemType(itemType);
                }

                if (styleTypeColumnIndex != -1) {
                    int styleType = cursor.getInt(styleTypeColumnIndex);
                    cacheCardEntity.setStyleType(styleType);
                }

                if (cardBeanStrColumnIndex != -1) {
                    String cardBeanStr = cursor.getString(cardBeanStrColumnIndex);
                    cacheCardEntity.setCardBeanStr(cardBeanStr);
                }
                if (recoIdColumnIndex != -1) {
                    String recoId = cursor.getString(recoIdColumnIndex);
                    cacheCardEntity.setRecoId(recoId);
                }
            }

            return cacheCardEntity;
        } finally {
            // Only the cursor is closed here, because the query object belongs to the caller.
            cursor.close();
        }
    }
}
