package com.uc.base.wa.cache;

import com.uc.base.wa.WaEntry;

/**
 * Holds the item the app registered: it answers for the global data of every record and upload.
 */
public final class ListenerRegistry {
    private static volatile WaEntry.DefaultWaItem item = null;

    private ListenerRegistry() {
    }

    public static void register(WaEntry.DefaultWaItem listener) {
        item = listener;
    }

    public static WaEntry.DefaultWaItem getItem() {
        return item;
    }
}
