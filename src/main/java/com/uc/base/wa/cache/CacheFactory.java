package com.uc.base.wa.cache;

/**
 * Creates category stores and the item info of a record.
 */
public final class CacheFactory {

    private CacheFactory() {
    }

    public static WaCacheInterface createCache(String category) {
        WaCache cache = new WaCache(category);
        CacheManager.register(cache);
        return cache;
    }

    /**
     * strategy may be null, which gives an info without head or body keys.
     */
    public static StatItemInfo createItemInfo(String category, WaCacheInterface cache, WaOperStrategyInterface strategy) {
        StatItemInfo info = new StatItemInfo(category);
        if (strategy != null) {
            strategy.initHeadOperationsStrategy(info.headStrategy);
            strategy.initBodyOperationsStrategy(info.bodyStrategy);
        }
        return info;
    }
}
