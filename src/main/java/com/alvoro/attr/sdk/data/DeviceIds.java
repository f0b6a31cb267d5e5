package com.alvoro.attr.sdk.data;

/**
 * Device identifiers sent with every request. Fields stay null until init or setOptionData fills
 * them.
 */
public final class DeviceIds {
    public String utdid;
    public String imei;
    public String mac;
    public String androidId;
    public String umidToken;
    public String adid;
}
