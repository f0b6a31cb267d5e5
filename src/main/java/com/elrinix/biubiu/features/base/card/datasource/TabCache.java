package com.elrinix.biubiu.features.base.card.datasource;

import android.os.Handler;
import android.os.HandlerThread;

import com.elrinix.biubiu.base.db.DataBaseProvider;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.collection.CollectionUtil;

import java.util.List;

/**
 * Process-wide singleton for the home tab card cache. All database work is posted to one
 * HandlerThread, so tasks run off the caller's thread and in the order they were posted.
 */
public final class TabCache {
    private static final TabCache instance = new TabCache();

    private HandlerThread workerThread;
    public  Handler       handler;
    public  CacheCardEntityDao dao;

    public String sourceType;

    public List<CardEntity> cachedEntities;

    private TabCache() {
        workerThread = new HandlerThread("BiuTabCacheDbHandler");
        workerThread.start();
        handler = new Handler(workerThread.getLooper());

        dao = DataBaseProvider.getPersonalDataBase().getDao(CacheCardEntityDao.class);

        // The DAO uses this value as its groupId filter for every task.
        sourceType = CardDataSourceType.HOME_TAB_BIU.groupId;
    }

    public final void removeEntities(final CardEntity... entitys) {
        final List cacheEntities = CacheCardEntity.createByCardEntityList(entitys);
        // Nothing is posted when the conversion yields no entries.
        if (!CollectionUtil.isCollectionEmpty(cacheEntities)) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (CardEntity entity : (List<CardEntity>) cacheEntities) {
                        String itemId = entity.getItemId();
                        // Entries without an item id are skipped rather than passed to the delete.
                        if (StringUtil.isNotEmpty(entity.getItemId())) {
                            dao.delete(sourceType, itemId);
                        }
                    }
                }
            });
        }
    }

    public final void addOrUpdate(List<CacheCardEntity> entities) {
        handler.post(new TabCache$1(this, entities));
    }

    public final void clear() {
        handler.post(new TabCache$3(this));
    }

    public static TabCache getInstance() {
        return instance;
    }
}
