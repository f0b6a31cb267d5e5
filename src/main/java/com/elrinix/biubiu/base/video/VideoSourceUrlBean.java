package com.elrinix.biubiu.base.video;

public class VideoSourceUrlBean {
    public String rawURL;
    public String sdURL;
    public String hdURL;
    public String ldURL;
    public String videoWaterUrl;
    /**
     * Expiry from the server response; parse passes it to onSuccess with the bean.
     */
    public long expire;

    /**
     * url chosen by VideoManager.chooseTargetUrl, cached for later calls
     */
    public String mPreferPlayUrl;
}
