/*
 * Holds one card's video data: local path, thumbnail and preview URLs, play URLs of several
 * qualities, vid, expiry, caption and network-speed fields. getThumbUrl returns preferThumbUrl
 * once one has been set, otherwise the server thumbnail passed through ImageHelper.appendResize
 * with thumbImgWidth. getOriginalThumbUrl always returns the unresized URL. preferPlayUrl is a
 * separate slot set and read through setPerferPlayUrl and getPerferPlayUrl.
 */
package com.elrinix.biubiu.features.base.card.bean;

import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.request.core.INoneProguard;
import com.elrinix.common.util.device.DisplayUtil;

/**
 * Desc: 首页卡片视频信息
 */
public class VideoBean implements INoneProguard {
    // 本地绝对路径
    private String localPath;
    // 服务端返回原图
    private String thumbUrl;
    // 服务端返回预览图
    private String previewUrl;
    // udl 可能为 null
    private String videoLdUrl;

    private String videoSdUrl;
    private String videoWaterUrl;
    private String videoHdUrl;
    private String vid;
    //过期时间
    private long expire;
    // 视频描述内容（视频描述，视频的角标的文案）
    public String caption;

    public String challengeItemId;
    public long mxSpd;
    public long avgSpd;
    public long nextSpd;
    public int curNetStatus = -1;
    public String curNetType = "";

    private String preferPlayUrl;
    private String preferThumbUrl;

    /**
     * Computed per instance at creation from DisplayUtil.getScreenWidth; setThumbImgWidth can
     * change it later, which only affects getThumbUrl while preferThumbUrl is null.
     */
    private int thumbImgWidth = getPreferThumbImgWith();

    public String getOriginalThumbUrl() {
        return thumbUrl;
    }

    /**
     * Only null falls through to the resized URL, so any non-null preferThumbUrl, even an empty
     * one, wins.
     */
    public String getThumbUrl() {
        if (preferThumbUrl != null) {
            return preferThumbUrl;
        } else {
            return ImageHelper.appendResize(thumbUrl, thumbImgWidth);
        }
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getVideoLdUrl() {
        return videoLdUrl;
    }

    public String getVideoSdUrl() {
        return videoSdUrl;
    }

    public String getVideoWaterUrl() {
        return videoWaterUrl;
    }

    public String getVideoHdUrl() {
        return videoHdUrl;
    }


    public void setVideoHdUrl(String videoHdUrl) {
        this.videoHdUrl = videoHdUrl;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public String getPerferPlayUrl() {
        return preferPlayUrl;
    }

    public void setPerferPlayUrl(String playUrl) {
        this.preferPlayUrl = playUrl;
    }

    public void setPreferThumbUrl(String thumbUrl) {
        this.preferThumbUrl = thumbUrl;
    }

    public int getThumbImgWidth() {
        return thumbImgWidth;
    }

    public void setThumbImgWidth(int width) {
        thumbImgWidth = width;
    }

    // 半个屏幕宽，最大360
    private static int getPreferThumbImgWith() {
        // Examples: width 1080 halves to 540 and is capped to 360; width 600 gives 300; a width of
        // 0 or less, or 1 (which halves to 0), also gives 360.
        int screenWidth = DisplayUtil.getScreenWidth() / 2;
        if ((screenWidth <= 0) || screenWidth > 360) {
            return 360;
        }
        return screenWidth;
    }

    /**
     * Prints every field, showing the raw thumbUrl rather than the resized one.
     */
    @Override
    public String toString() {
        return "VideoBean{" +
            "localPath='" + localPath + '\'' +
            ", thumbUrl='" + thumbUrl + '\'' +
            ", previewUrl='" + previewUrl + '\'' +
            ", videoLdUrl='" + videoLdUrl + '\'' +
            ", videoSdUrl='" + videoSdUrl + '\'' +
            ", videoHdUrl='" + videoHdUrl + '\'' +
            ", videoWaterUrl='" + videoWaterUrl + '\'' +
            ", vid='" + vid + '\'' +
            ", expire=" + expire +
            ", caption='" + caption + '\'' +
            ", challengeItemId='" + challengeItemId + '\'' +
            ", preferPlayUrl='" + preferPlayUrl + '\'' +
            ", preferThumbUrl='" + preferThumbUrl + '\'' +
            ", thumbImgWidth=" + thumbImgWidth +
            ", mxSpd=" + mxSpd +
            ", avgSpd=" + avgSpd +
            ", nextSpd=" + nextSpd +
            ", curNetStatus=" + curNetStatus +
            ", curNetType='" + curNetType + '\'' +
            '}';
    }
}
