/*
 * Plain carrier for the follow-list query fields, filled field by field from its builder.
 */
package com.elrinix.biubiu.features.profile.follow.service;

public final class FollowRequestParams {

    public String itemId;
    public String cursor;
    public String method;
    public String size;
    public int entryType;

    /**
     * The byte argument is ignored; this constructor only exposes the private one.
     */
    public FollowRequestParams(byte marker) {
        this();
    }

    private FollowRequestParams() {

    }

    public static final class FollowRequestParamsBuilder {
        public String itemId;
        public String cursor;
        public String method;
        public String size;
        public int entryType;
    }
}
