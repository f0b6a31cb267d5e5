/*
 * Trending-topic item with a nested LatestCpInfo, used as the payload of trending-topic responses
 * and cache deliveries. Equality for both classes goes field by field over content fields only.
 * hashCode is built from the same fields in steps multiplied by 31, so equal objects hash alike.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new.model;

import com.elrinix.biubiu.request.core.INoneProguard;

import java.util.List;

public class TrendingTopicBean implements INoneProguard {

    private String id;

    private int itemType;

    /* 下次翻页请求参数 */
    private String cursor;

    private String title;

    /**
     * Compared with List.equals, so the same URLs in a different order make two beans unequal.
     */
    private List<String> video_thumbUrls;

    private int clip;

    /**
     * Compared and hashed through LatestCpInfo's own equals and hashCode.
     */
    private LatestCpInfo latest_cp_info;

    private String caption;

    /**
     * sortIndex, reqTime and cursor take no part in equals or hashCode.
     */
    private int sortIndex;

    private long reqTime;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getVideo_thumbUrls() {
        return video_thumbUrls;
    }

    public void setVideo_thumbUrls(List<String> video_thumbUrls) {
        this.video_thumbUrls = video_thumbUrls;
    }

    public int getClip() {
        return clip;
    }

    public void setClip(int clip) {
        this.clip = clip;
    }

    public LatestCpInfo getLatest_cp_info() {
        return latest_cp_info;
    }

    public void setLatest_cp_info(LatestCpInfo latest_cp_info) {
        this.latest_cp_info = latest_cp_info;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public long getReqTime() {
        return reqTime;
    }

    public void setReqTime(long reqTime) {
        this.reqTime = reqTime;
    }

    /**
     * Checks itemType, clip, id, title, caption, video_thumbUrls and latest_cp_info, and treats
     * two nulls in the same field as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        // getClass is checked above rather than instanceof, so an instance of a subclass never
        // equals a plain TrendingTopicBean.
        TrendingTopicBean that = (TrendingTopicBean) o;

        if (itemType != that.itemType) return false;
        if (clip != that.clip) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (caption != null ? !caption.equals(that.caption) : that.caption != null)
            return false;
        if (video_thumbUrls != null ? !video_thumbUrls.equals(that.video_thumbUrls) : that.video_thumbUrls != null)
            return false;

        return latest_cp_info != null ? latest_cp_info.equals(that.latest_cp_info) : that.latest_cp_info == null;
    }

    @Override
    public int hashCode() {
        // Unlike CaptionThisBean, this starts from the id hash itself. With all references null,
        // itemType 2 and clip 3, the steps give 0, 2, 62, 1922, 59582, 1847045 and 57258395.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + itemType;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (caption != null ? caption.hashCode() : 0);
        result = 31 * result + (video_thumbUrls != null ? video_thumbUrls.hashCode() : 0);
        result = 31 * result + clip;
        result = 31 * result + (latest_cp_info != null ? latest_cp_info.hashCode() : 0);
        return result;
    }

    /**
     * Nested record held in latest_cp_info; its equals covers all four of its fields.
     */
    public static class LatestCpInfo implements INoneProguard {

        private String id;

        private String name;

        private String avatarUrl;

        /**
         * Kept as an int, so it is compared and hashed as a plain number.
         */
        private int isFollow;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public int getIsFollow() {
            return isFollow;
        }

        public void setIsFollow(int isFollow) {
            this.isFollow = isFollow;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            // Uses the same getClass rule as the outer class.
            if (o == null || getClass() != o.getClass()) return false;

            LatestCpInfo that = (LatestCpInfo) o;

            if (isFollow != that.isFollow) return false;
            if (id != null ? !id.equals(that.id) : that.id != null) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            return avatarUrl != null ? avatarUrl.equals(that.avatarUrl) : that.avatarUrl == null;
        }

        @Override
        public int hashCode() {
            // Hashes the same fields as equals. With id, name and avatarUrl null and isFollow 1,
            // the steps give 0, 0, 0 and finally 1.
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (avatarUrl != null ? avatarUrl.hashCode() : 0);
            result = 31 * result + isFollow;
            return result;
        }
    }
}
