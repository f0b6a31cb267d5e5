/*
 * Caption item that moves between the request callbacks, the UI and the JSON column of
 * CaptionThisEntity, with equality limited to its content fields.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new.model;

import com.elrinix.biubiu.request.core.INoneProguard;
import com.elrinix.common.util.text.StringUtil;

public class CaptionThisBean implements INoneProguard {

    private String id;

    private int itemType;

    /* 下次翻页请求参数 */
    private String cursor;

    /* 封面url */
    private String previewUrl;

    private int clip;

    /**
     * Copied into CaptionThisEntity's reqtime column, which orders cached rows newest first.
     */
    private long reqtime;

    /**
     * Breaks ties between rows that share a reqtime in the cache query.
     */
    private int sortIndex;

    private String parentCaption;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public int getClip() {
        return clip;
    }

    public void setClip(int clip) {
        this.clip = clip;
    }

    public long getReqtime() {
        return reqtime;
    }

    public void setReqtime(long reqtime) {
        this.reqtime = reqtime;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getParentCaption() {
        return parentCaption;
    }

    public void setParentCaption(String parentCaption) {
        this.parentCaption = parentCaption;
    }

    /**
     * Compares itemType, clip, id, previewUrl and parentCaption and ignores cursor, reqtime and
     * sortIndex, so two beans that differ only in sort position are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        CaptionThisBean that = (CaptionThisBean) o;

        if (itemType != that.itemType) return false;
        if (clip != that.clip) return false;
        if (!StringUtil.isEqual(id, that.id)) return false;
        if (!StringUtil.isEqual(previewUrl, that.previewUrl)) return false;
        return StringUtil.isEqual(parentCaption, that.parentCaption);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equals, with null strings counted as 0. With id,
        // previewUrl and parentCaption null, itemType 1 and clip 0, the steps give 31, 962, 29822,
        // 924482, then 28658942.
        int result = 31 + (id == null ? 0 : id.hashCode());
        result = 31 * result + itemType;
        result = 31 * result + (previewUrl == null ? 0 : previewUrl.hashCode());
        result = 31 * result + (parentCaption == null ? 0 : parentCaption.hashCode());
        result = 31 * result + clip;
        return result;
    }
}
