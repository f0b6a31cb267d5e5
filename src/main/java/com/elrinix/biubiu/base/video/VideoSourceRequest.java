/*
 * Carries one parse request: the video id, source URL, tag, expiry and an optional resolved bean.
 */
package com.elrinix.biubiu.base.video;

/**
 * 解析清晰度请求
 */
public final class VideoSourceRequest {
    protected String vid;
    protected String url;
    protected String tag;
    protected VideoSourceUrlBean bean;
    public long expireTime;

    public VideoSourceRequest(String vid, String url, long expireTime, String tag) {
        this.vid = vid;
        this.url = url;
        this.tag = tag;
        this.expireTime = expireTime;
    }

    public String getVid() {
        return vid;
    }

    public VideoSourceUrlBean getBean() {
        return bean;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Changes this request in place and returns it for chaining.
     */
    public VideoSourceRequest withBean(VideoSourceUrlBean bean) {
        this.bean = bean;
        return this;
    }

    /**
     * 过期时间，给3分钟buffer
     */
    public boolean isExpired() {
        // expireTime is in seconds. With expireTime 1000, the limit is 1000000 - 180000 = 820000,
        // so the request counts as expired once the clock passes 820000 ms.
        return expireTime * 1000 - 180 * 1000 < System.currentTimeMillis();
    }

}
