/*
 * Holds the item id and result size that BillboardRequest sends as query parameters.
 */
package com.elrinix.biubiu.features.topic.billboard.request;

public final class BillboardRequestArgs {
    public String itemId;
    public int size;

    public BillboardRequestArgs(byte marker) {
        this();
    }

    private BillboardRequestArgs() {
    }

    public static final class ItemParams {
        public String id;
    }
}
