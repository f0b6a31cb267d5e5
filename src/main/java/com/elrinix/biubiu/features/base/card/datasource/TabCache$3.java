package com.elrinix.biubiu.features.base.card.datasource;

final class TabCache$3 implements Runnable {
    final TabCache cache;

    TabCache$3(TabCache c) {
        cache = c;
    }

    @Override
    public final void run() {
        // Deletes every row whose groupId matches the cache's sourceType.
        cache.dao.cleanUp(cache.sourceType);
    }
}
