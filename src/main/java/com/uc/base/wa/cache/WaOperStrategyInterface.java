package com.uc.base.wa.cache;

import java.util.HashMap;

/**
 * Tells which data keys of an item go where: the head of each upload, or each record. Value 1 is
 * always; value 2 in the body is only for categories whose config lists the key.
 */
public interface WaOperStrategyInterface {
    void initHeadOperationsStrategy(HashMap<String, Integer> map);

    void initBodyOperationsStrategy(HashMap<String, Integer> map);
}
