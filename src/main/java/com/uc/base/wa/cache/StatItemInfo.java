package com.uc.base.wa.cache;

import java.util.HashMap;

/**
 * The category of a record and the head and body keys of its item.
 */
public final class StatItemInfo {
    public final String category;
    public final HashMap<String, Integer> headStrategy = new HashMap<String, Integer>();
    public final HashMap<String, Integer> bodyStrategy = new HashMap<String, Integer>();

    StatItemInfo(String category) {
        this.category = category;
    }
}
