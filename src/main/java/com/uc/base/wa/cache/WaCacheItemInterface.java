package com.uc.base.wa.cache;

import java.util.HashMap;

/**
 * Data source of one record: item data by key, and the protocol fields it adds to the record.
 */
public interface WaCacheItemInterface {
    String getData(String key);

    void onFillProtocolBodyData(HashMap<String, String> src);
}
