/*
 * Maps CardEntity objects to rows of the CardEntity table through a RoomDatabase, statement
 * adapters and cursors. Inserts, deletes and group clean-up each run in a transaction that commits
 * only if nothing throws before setTransactionSuccessful. Reads either select a whole group
 * ordered by sortIndex, or map the first row of a query the caller supplies, allowing for columns
 * it did not select. dataType is stored as a numeric code through CardDataTypeConverter.toCode and
 * read back with CardDataType.fromCode, so those two must stay inverses of each other.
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

public final class CardEntityDaoImpl implements CardEntityDao {
    private final RoomDatabase database;
    /**
     * Writes every column. INSERT OR REPLACE means a row that clashes with an existing one on a
     * unique key replaces it instead of failing.
     */
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final SharedSQLiteStatement cleanUpStatement;

    public CardEntityDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<CardEntity>(roomDatabase) {
            @Override
            public final String createQuery() {
                return "INSERT OR REPLACE INTO `CardEntity`(`sourceType`,`groupId`,`itemId`,`dataType`,`sortIndex`,`lang`,`itemType`,`styleType`,`cardBeanStr`,`recoId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement supportSQLiteStatement, CardEntity cardEntity) {
                if (cardEntity.getSourceType() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, cardEntity.getSourceType());
                }
                if (cardEntity.getGroupId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, cardEntity.getGroupId());
                }
                if (cardEntity.getItemId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, cardEntity.getItemId());
                }
                // The enum is stored as its numeric code. getAll and getViaQuery turn it back with
                // CardDataType.fromCode.
                supportSQLiteStatement.bindLong(4, CardDataTypeConverter.toCode(cardEntity.getDataType()));
                supportSQLiteStatement.bindLong(5, cardEntity.getSortIndex());
                if (cardEntity.getLang() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, cardEntity.getLang());
                }
                supportSQLiteStatement.bindLong(7, cardEntity.getItemType());
                supportSQLiteStatement.bindLong(8, cardEntity.getStyleType());
                if (cardEntity.getCardBeanStr() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, cardEntity.getCardBeanStr());
                }
                if (cardEntity.getRecoId() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, cardEntity.getRecoId());
                }
            }
        };
        // Identifies a row by sourceType, groupId and itemId together. Only these three fields of
        // the passed entity matter.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<CardEntity>(roomDatabase) {
            @Override
            public final String createQuery() {
                return "DELETE FROM `CardEntity` WHERE `sourceType` = ? AND `groupId` = ? AND `itemId` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement supportSQLiteStatement, CardEntity cardEntity) {
                // A null part binds NULL, and because = NULL never matches in SQL, such an entity
                // deletes no row.
                if (cardEntity.getSourceType() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, cardEntity.getSourceType());
                }
                if (cardEntity.getGroupId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, cardEntity.getGroupId());
                }
                if (cardEntity.getItemId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, cardEntity.getItemId());
                }
            }
        };
        // A reusable compiled statement. Each acquire in cleanUp must be paired with a release so
        // the statement can be shared.
        this.cleanUpStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public final String createQuery() {
                // groupId is matched with LIKE, so % and _ in the argument act as wildcards and
                // one call can clear several groups. By SQLite default, ASCII letters compare
                // case-insensitively. A NULL pattern matches no row.
                return "DELETE FROM CardEntity WHERE groupId LIKE ?";
            }
        };
    }

    @Override
    public final void insertAll(CardEntity... cardEntityArr) {
        // All entities go in one transaction. If any insert throws, endTransaction runs without
        // setTransactionSuccessful and none of them is kept.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(cardEntityArr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final void delete(CardEntity... cardEntityArr) {
        this.database.beginTransaction();
        try {
            // handleMultiple runs the delete once per entity. An entity with no matching row
            // simply deletes nothing.
            this.deletionAdapter.handleMultiple(cardEntityArr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final void cleanUp(String groupId) {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it is returned even when the delete throws.
        SupportSQLiteStatement statement = this.cleanUpStatement.acquire();
        this.database.beginTransaction();
        try {
            if (groupId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, groupId);
            }
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.cleanUpStatement.release(statement);
        }
    }

    @Override
    public final List<CardEntity> getAll(String groupId) {
        // Takes a pooled query with one argument slot and releases it in finally after the cursor
        // is closed. It uses the same LIKE matching as cleanUp, so a given group pattern selects
        // exactly the rows cleanUp would remove.
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire("SELECT * FROM CardEntity WHERE groupId LIKE ? ORDER BY sortIndex ASC", 1);
        if (groupId == null) {
            roomQuery.bindNull(1);
        } else {
            roomQuery.bindString(1, groupId);
        }
        Cursor query = this.database.query(roomQuery);
        try {
            // getColumnIndexOrThrow fails at once if the table lacks an expected column, since
            // SELECT * must return all of them.
            int sourceTypeColumnIndex = query.getColumnIndexOrThrow("sourceType");
            int groupIdColumnIndex = query.getColumnIndexOrThrow("groupId");
            int itemIdColumnIndex = query.getColumnIndexOrThrow("itemId");
            int dataTypeColumnIndex = query.getColumnIndexOrThrow("dataType");
            int sortIndexColumnIndex = query.getColumnIndexOrThrow("sortIndex");
            int langColumnIndex = query.getColumnIndexOrThrow("lang");
            int itemTypeColumnIndex = query.getColumnIndexOrThrow("itemType");
            int styleTypeColumnIndex = query.getColumnIndexOrThrow("styleType");
            int cardBeanStrColumnIndex = query.getColumnIndexOrThrow("cardBeanStr");
            int recoIdColumnIndex = query.getColumnIndexOrThrow("recoId");
            // Pre-sized to the row count. A query with no matches yields an empty list, not null.
            ArrayList<CardEntity> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                CardEntity entity = new CardEntity();
                entity.setSourceType(query.getString(sourceTypeColumnIndex));
                entity.setGroupId(query.getString(groupIdColumnIndex));
                entity.setItemId(query.getString(itemIdColumnIndex));
                entity.setDataType(CardDataType.fromCode(query.getInt(dataTypeColumnIndex)));
                entity.setSortIndex(query.getInt(sortIndexColumnIndex));
                entity.setLang(query.getString(langColumnIndex));
                entity.setItemType(query.getInt(itemTypeColumnIndex));
                entity.setStyleType(query.getInt(styleTypeColumnIndex));
                entity.setCardBeanStr(query.getString(cardBeanStrColumnIndex));
                entity.setRecoId(query.getString(recoIdColumnIndex));
                arrayList.add(entity);
            }
            return arrayList;
        } finally {
            query.close();
            roomQuery.release();
        }
    }

    @Override
    public final CardEntity getViaQuery(SupportSQLiteQuery supportSQLiteQuery) {
        CardEntity cardEntity;
        Cursor query = this.database.query(supportSQLiteQuery);
        try {
            // getColumnIndex returns -1 for a column the query did not select. The matching setter
            // is then skipped, and that field keeps CardEntity's default.
            int sourceTypeColumnIndex = query.getColumnIndex("sourceType");
            int groupIdColumnIndex = query.getColumnIndex("groupId");
            int itemIdColumnIndex = query.getColumnIndex("itemId");
            int dataTypeColumnIndex = query.getColumnIndex("dataType");
            int sortIndexColumnIndex = query.getColumnIndex("sortIndex");
            int langColumnIndex = query.getColumnIndex("lang");
            int itemTypeColumnIndex = query.getColumnIndex("itemType");
            int styleTypeColumnIndex = query.getColumnIndex("styleType");
            int cardBeanStrColumnIndex = query.getColumnIndex("cardBeanStr");
            int recoIdColumnIndex = query.getColumnIndex("recoId");
            if (query.moveToFirst()) {
                CardEntity entity = new CardEntity();
                if (sourceTypeColumnIndex != -1) {
                    entity.setSourceType(query.getString(sourceTypeColumnIndex));
                }
                if (groupIdColumnIndex != -1) {
                    entity.setGroupId(query.getString(groupIdColumnIndex));
                }
                if (itemIdColumnIndex != -1) {
                    entity.setItemId(query.getString(itemIdColumnIndex));
                }
                if (dataTypeColumnIndex != -1) {
                    entity.setDataType(CardDataType.fromCode(query.getInt(dataTypeColumnIndex)));
                }
                if (sortIndexColumnIndex != -1) {
                    entity.setSortIndex(query.getInt(sortIndexColumnIndex));
                }
                if (langColumnIndex != -1) {
                    entity.setLang(query.getString(langColumnIndex));
                }
                if (itemTypeColumnIndex != -1) {
                    entity.setItemType(query.getInt(itemTypeColumnIndex));
                }
                if (styleTypeColumnIndex != -1) {
                    entity.setStyleType(query.getInt(styleTypeColumnIndex));
                }
                if (cardBeanStrColumnIndex != -1) {
                    entity.setCardBeanStr(query.getString(cardBeanStrColumnIndex));
                }
                if (recoIdColumnIndex != -1) {
                    entity.setRecoId(query.getString(recoIdColumnIndex));
                }
                cardEntity = entity;
            } else {
                cardEntity = null;
            }
            return cardEntity;
        } finally {
            query.close();
        }
    }
}
