/*
 * Lists the card feeds with the settings the data source manager reads: a lookup key, a group id,
 * two flags, a page size and a request path. The group id is empty for the detail feeds, so
 * callers must supply one. fromKey and fromGroupId map stored strings back to a constant.
 */
package com.elrinix.biubiu.features.base.card;

import android.text.TextUtils;

import com.elrinix.common.util.text.StringUtil;

public enum CardDataSourceType {

    HOME_TAB_CHALLENGE(
        "HOME_TAB_CHALLENGE",
        "5000",
        true,
        true,
        5,
        "/v1/rockets/challenges"
    ),

    HOME_TAB_NEW(
        "HOME_TAB_NEW",
        "5001",
        true,
        true,
        10,
        "/v1/rockets/new"
    ),

    HOME_TAB_BIU(
        "HOME_TAB_BIU",
        "5002",
        false,
        false,
        10,
        "/v1/rockets/qualityWithFilter"
    ),

    CHALLENGE_DETAILS(
        "CHALLENGE_DETAILS",
        "",
        false,
        true,
        10,
        "/v1/rockets/detail/list"
    ),

    TOPIC_DETAILS(
        "TOPIC_DETAILS",
        "",
        false,
        true,
        12,
        "/v1/rockets/detail/topiclist"
    ),

    REBIU_DETAILS(
        "REBIU_DETAILS",
        "",
        false,
        true,
        12,
        "/v1/rockets/detail/rebiuList"
    ),

    PERSONAL_DETAILS(
        "PERSONAL_DETAILS",
        "",
        false,
        true,
        12,
        "/rocket/myVideos"
    );

    public String key;
    public String groupId;
    public int pageSize;
    public String path;

    boolean cacheable;
    boolean paged;

    /**
     * Arguments run key, groupId, cacheable, paged, pageSize, path. CardDataSourceManager copies
     * cacheable into forceRemote and paged into autoRefresh, and clamps pageSize to the range 5 to
     * 25.
     */
    CardDataSourceType(String key, String groupId, boolean cacheable, boolean paged, int pageSize,
            String path) {
        this.key = key;
        this.groupId = groupId;
        this.cacheable = cacheable;
        this.pageSize = pageSize;
        this.path = path;
        this.paged = paged;
    }

    /**
     * A linear scan comparing keys with TextUtils.equals; an unknown or null key returns null.
     */
    public static CardDataSourceType fromKey(String key) {
        for (CardDataSourceType card : CardDataSourceType.values()) {
            if (TextUtils.equals(card.key, key)) {
                return card;
            }
        }
        return null;
    }

    public static CardDataSourceType fromGroupId(String groupId) {
        // An empty id returns null without scanning, so constants with an empty groupId are never
        // found this way; "5002" yields HOME_TAB_BIU.
        if (!StringUtil.isEmpty(groupId)) {
            for (CardDataSourceType card : CardDataSourceType.values()) {
                if (TextUtils.equals(card.groupId, groupId)) {
                    return card;
                }
            }
        }
        return null;
    }

}
