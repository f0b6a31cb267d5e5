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

/**
 * Room DAO for the CardEntity table. Every write runs in its own transaction; cursors are closed
 * in finally blocks.
 */
public final class CardEntityDaoImpl implements CardEntityDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final SharedSQLiteStatement cleanUpStatement;

    public CardEntityDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<CardEntity>(roomDatabase) {
            @Override
            public final String createQuery() {
                // The column order here fixes the bind indexes 1 to 10 in bind(). Reordering one
                // means reordering the other. A row that clashes on a key is replaced rather than
                // making the insert fail.
                return "INSERT OR REPLACE INTO `CardEntity`(`sourceType`,`groupId`,`itemId`,`dataType`,`sortIndex`,`lang`,`itemType`,`styleType`,`cardBeanStr`,`recoId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement supportSQLiteStatement, CardEntity cardEntity) {
                CardEntity cardEntity2 = cardEntity;
                // Nullable text columns bind NULL explicitly. dataType, sortIndex, itemType and
                // styleType are always bound as integers.
                if (cardEntity2.getSourceType() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, cardEntity2.getSourceType());
                }
                if (cardEntity2.getGroupId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, cardEntity2.getGroupId());
                }
                if (cardEntity2.getItemId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, cardEntity2.getItemId());
                }
                // dataType is stored as an integer code. CardDataTypeConverter.toCode and
                // CardDataType.fromCode in the readers must stay inverse, or stored rows read back
                // as a different type.
                supportSQLiteStatement.bindLong(4, CardDataTypeConverter.toCode(cardEntity2.getDataType()));
                supportSQLiteStatement.bindLong(5, cardEntity2.getSortIndex());
                if (cardEntity2.getLang() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, cardEntity2.getLang());
                }
                supportSQLiteStatement.bindLong(7, cardEntity2.getItemType());
                supportSQLiteStatement.bindLong(8, cardEntity2.getStyleType());
                if (cardEntity2.getCardBeanStr() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, cardEntity2.getCardBeanStr());
                }
                if (cardEntity2.getRecoId() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, cardEntity2.getRecoId());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<CardEntity>(roomDatabase) {
            @Override
            public final String createQuery() {
                // Rows are matched on sourceType, groupId and itemId only; other fields of the
                // passed entity are ignored.
                return "DELETE FROM `CardEntity` WHERE `sourceType` = ? AND `groupId` = ? AND `itemId` = ?";
            }

            @Override
            public final void bind(SupportSQLiteStatement supportSQLiteStatement, CardEntity cardEntity) {
                CardEntity cardEntity2 = cardEntity;
                // A null key part binds NULL, and "= NULL" is never true in SQL, so such an entity
                // deletes nothing.
                if (cardEntity2.getSourceType() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, cardEntity2.getSourceType());
                }
                if (cardEntity2.getGroupId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, cardEntity2.getGroupId());
                }
                if (cardEntity2.getItemId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, cardEntity2.getItemId());
                }
            }
        };
        this.cleanUpStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public final String createQuery() {
                // groupId is matched with LIKE, so % and _ in the argument act as wildcards. A
                // null argument matches no rows.
                return "DELETE FROM CardEntity WHERE groupId LIKE ?";
            }
        };
    }

    @Override
    public final void insertAll(CardEntity... cardEntityArr) {
        // All entities go in one transaction. If any insert throws, setTransactionSuccessful is
        // skipped and the whole batch rolls back.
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
            this.deletionAdapter.handleMultiple(cardEntityArr);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final void cleanUp(String str) {
        // The shared statement is acquired before the transaction and released in finally, so it
        // is returned even when the delete fails.
        SupportSQLiteStatement statement = this.cleanUpStatement.acquire();
        this.database.beginTransaction();
        try {
            if (str == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, str);
            }
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.cleanUpStatement.release(statement);
        }
    }

    @Override
    public final List<CardEntity> getAll(String str) {
        // Same LIKE match as cleanUp. Rows come back in ascending sortIndex; the order among equal
        // sortIndex values is not fixed.
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire("SELECT * FROM CardEntity WHERE groupId LIKE ? ORDER BY sortIndex ASC", 1);
        if (str == null) {
            roomQuery.bindNull(1);
        } else {
            roomQuery.bindString(1, str);
        }
        // SELECT * guarantees every column, so the lookups below use the throwing variant.
        Cursor query = this.database.query(roomQuery);
        try {
            int columnIndexOrThrow = query.getColumnIndexOrThrow("sourceType");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("groupId");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("itemId");
            int columnIndexOrThrow4 = query.getColumnIndexOrThrow("dataType");
            int columnIndexOrThrow5 = query.getColumnIndexOrThrow("sortIndex");
            int columnIndexOrThrow6 = query.getColumnIndexOrThrow("lang");
            int columnIndexOrThrow7 = query.getColumnIndexOrThrow("itemType");
            int columnIndexOrThrow8 = query.getColumnIndexOrThrow("styleType");
            int columnIndexOrThrow9 = query.getColumnIndexOrThrow("cardBeanStr");
            int columnIndexOrThrow10 = query.getColumnIndexOrThrow("recoId");
            // Presized to the row count. An unmatched or null groupId gives an empty list, never
            // null.
            ArrayList<CardEntity> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                CardEntity cardEntity2 = new CardEntity();
                cardEntity2.setSourceType(query.getString(columnIndexOrThrow));
                cardEntity2.setGroupId(query.getString(columnIndexOrThrow2));
                cardEntity2.setItemId(query.getString(columnIndexOrThrow3));
                cardEntity2.setDataType(CardDataType.fromCode(query.getInt(columnIndexOrThrow4)));
                cardEntity2.setSortIndex(query.getInt(columnIndexOrThrow5));
                cardEntity2.setLang(query.getString(columnIndexOrThrow6));
                cardEntity2.setItemType(query.getInt(columnIndexOrThrow7));
                cardEntity2.setStyleType(query.getInt(columnIndexOrThrow8));
                cardEntity2.setCardBeanStr(query.getString(columnIndexOrThrow9));
                cardEntity2.setRecoId(query.getString(columnIndexOrThrow10));
                arrayList.add(cardEntity2);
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
            // getColumnIndex returns -1 for a column the query did not select, and that field
            // keeps the default of a new CardEntity.
            int columnIndex = query.getColumnIndex("sourceType");
            int columnIndex2 = query.getColumnIndex("groupId");
            int columnIndex3 = query.getColumnIndex("itemId");
            int columnIndex4 = query.getColumnIndex("dataType");
            int columnIndex5 = query.getColumnIndex("sortIndex");
            int columnIndex6 = query.getColumnIndex("lang");
            int columnIndex7 = query.getColumnIndex("itemType");
            int columnIndex8 = query.getColumnIndex("styleType");
            int columnIndex9 = query.getColumnIndex("cardBeanStr");
            int columnIndex10 = query.getColumnIndex("recoId");
            if (query.moveToFirst()) {
                CardEntity cardEntity2 = new CardEntity();
                if (columnIndex != -1) {
                    cardEntity2.setSourceType(query.getString(columnIndex));
                }
                if (columnIndex2 != -1) {
                    cardEntity2.setGroupId(query.getString(columnIndex2));
                }
                if (columnIndex3 != -1) {
                    cardEntity2.setItemId(query.getString(columnIndex3));
                }
                if (columnIndex4 != -1) {
                    cardEntity2.setDataType(CardDataType.fromCode(query.getInt(columnIndex4)));
                }
                if (columnIndex5 != -1) {
                    cardEntity2.setSortIndex(query.getInt(columnIndex5));
                }
                if (columnIndex6 != -1) {
                    cardEntity2.setLang(query.getString(columnIndex6));
                }
                if (columnIndex7 != -1) {
                    cardEntity2.setItemType(query.getInt(columnIndex7));
                }
                if (columnIndex8 != -1) {
                    cardEntity2.setStyleType(query.getInt(columnIndex8));
                }
                if (columnIndex9 != -1) {
                    cardEntity2.setCardBeanStr(query.getString(columnIndex9));
                }
                if (columnIndex10 != -1) {
                    cardEntity2.setRecoId(query.getString(columnIndex10));
                }
                cardEntity = cardEntity2;
            } else {
                cardEntity = null;
            }
            return cardEntity;
        } finally {
            query.close();
        }
    }
}
