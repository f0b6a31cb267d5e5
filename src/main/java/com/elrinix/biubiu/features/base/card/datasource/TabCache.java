/*
 * Keeps the on-disk cache of home biu tab cards and runs its database calls on one background
 * HandlerThread. The single instance is created when the class loads, which starts the thread,
 * opens the DAO and fixes the group id used by deletes, clearing and loading. removeEntities,
 * addOrUpdate and clear only post tasks to the handler, so the work runs one task at a time in
 * posting order after they return. LoadCacheTask copies the cached rows into cachedEntities when a
 * caller runs it.
 */
package com.elrinix.biubiu.features.base.card.datasource;

import android.os.Handler;
import android.os.HandlerThread;

import com.elrinix.biubiu.StartupMetrics;
import com.elrinix.biubiu.base.db.DataBaseProvider;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.collection.CollectionUtil;

import java.util.List;

public final class TabCache {
    private static final TabCache instance = new TabCache();

    private HandlerThread workerThread;
    public  Handler       handler;
    public  CacheCardEntityDao dao;

    /**
     * Holds the home biu tab's group id despite its name; it is passed wherever the DAO expects a
     * groupId.
     */
    public String sourceType;

    /**
     * Assigned only by LoadCacheTask on the thread that runs it, and only when at least one row
     * was read, so it stays null until such a load finishes.
     */
    public List<CardEntity> cachedEntities;

    private TabCache() {
        workerThread = new HandlerThread("BiuTabCacheDbHandler");
        workerThread.start();
        handler = new Handler(workerThread.getLooper());

        dao = DataBaseProvider.getPersonalDataBase().getDao(CacheCardEntityDao.class);

        sourceType = CardDataSourceType.HOME_TAB_BIU.groupId;
    }

    public final void removeEntities(final CardEntity... entities) {
        // Conversion happens on the caller's thread; an empty result posts no task at all.
        final List cacheEntities = CacheCardEntity.createByCardEntityList(entities);
        if (!CollectionUtil.isCollectionEmpty(cacheEntities)) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    for (CardEntity entity : (List<CardEntity>) cacheEntities) {
                        String itemId = entity.getItemId();
                        // Entries with an empty item id are skipped; each remaining one runs its
                        // own delete transaction with the tab's group id.
                        if (StringUtil.isNotEmpty(entity.getItemId())) {
                            dao.delete(sourceType, itemId);
                        }
                    }
                }
            });
        }
    }

    public final void addOrUpdate(List<CacheCardEntity> entities) {
        // The DAO writes these rows with INSERT OR REPLACE, so re-adding a card with the same key
        // updates it in place.
        handler.post(new AddOrUpdateTask(this, entities));
    }

    public final void clear() {
        handler.post(new ClearTask(this));
    }

    public static TabCache getInstance() {
        return instance;
    }

    static final class AddOrUpdateTask implements Runnable {
        final TabCache cache;
        final List entities;

        AddOrUpdateTask(TabCache c, List l) {
            cache = c;
            entities = l;
        }

        @Override
        public final void run() {
            cache.dao.insertAll(entities);
        }
    }

    static final class ClearTask implements Runnable {
        final TabCache cache;

        ClearTask(TabCache c) {
            cache = c;
        }

        @Override
        public final void run() {
            // Deletes every row whose groupId matches the tab's group id.
            cache.dao.cleanUp(cache.sourceType);
        }
    }

    /**
     * Public and never posted by this class; whoever runs it chooses the thread, and getAll limits
     * the load to 8 rows.
     */
    public static final class LoadCacheTask implements Runnable {
        final TabCache cache;

        public LoadCacheTask(TabCache tabCache) {
            cache = tabCache;
        }

        @Override
        public final void run() {
            StartupMetrics.markTime("load_cache_start");
            List<CacheCardEntity> list = cache.dao.getAll(cache.sourceType);
            StartupMetrics.markTime("load_cache_done");

            int size = list == null ? 0 : list.size();
            StartupMetrics.putExtra("load_cache_size", String.valueOf(size));

            // An empty result leaves cachedEntities unchanged rather than clearing it.
            if (size > 0) {
                cache.cachedEntities = CacheCardEntity.createByCacheEntityList(
                        list.toArray(new CacheCardEntity[0]));
            }
        }
    }
}
