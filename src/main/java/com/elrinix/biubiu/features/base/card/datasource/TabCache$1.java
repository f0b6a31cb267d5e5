package com.elrinix.biubiu.features.base.card.datasource;

import java.util.List;

final class TabCache$1 implements Runnable {
    final TabCache cache;
    final List entities;

    TabCache$1(TabCache c, List l) {
        cache = c;
        entities = l;
    }

    @Override
    public final void run() {
        // Writes all captured entities in one transaction, replacing rows that clash on key.
        cache.dao.insertAll(entities);
    }
}
