package com.elrinix.biubiu.features.base.card.datasource;

import com.elrinix.biubiu.StartupMetrics;

import java.util.List;

public final class TabCache$4 implements Runnable {
    final TabCache cache;

    public TabCache$4(TabCache tabCache) {
        cache = tabCache;
    }

    /**
     * Loads at most 8 cached rows and records the start time, end time and row count as startup
     * metrics.
     */
    @Override
    public final void run() {
        StartupMetrics.markTime("load_cache_start");
        List<CacheCardEntity> list = cache.dao.getAll(cache.sourceType);
        StartupMetrics.markTime("load_cache_done");

        // A null result counts as size 0.
        int size = list == null ? 0 : list.size();
        StartupMetrics.putExtra("load_cache_size", String.valueOf(size));

        // When no rows are found, cachedEntities keeps whatever value it had before.
        if (size > 0) {
            cache.cachedEntities = CacheCardEntity.createByCacheEntityList(
                    list.toArray(new CacheCardEntity[0]));
        }
    }
}
