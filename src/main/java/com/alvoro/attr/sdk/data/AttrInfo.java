/*
 * Mutable holder for attribution values that SdkState.buildUploadParams copies into the activation
 * upload.
 */
package com.alvoro.attr.sdk.data;

public final class AttrInfo {
    public String extJson;
    public String activeDataMode;// PART、FULL 或 SECONDARY
    public String afAttrInfo = "";
    public String apkAttrInfo = "";
    public String gpAttrInfo = "";
    public String oldGpAttrInfo = "";
    public String staticPub;
    public String staticSubpub;
    /**
     * 0 means unset, and buildUploadParams then leaves static_pid out.
     */
    public int staticPid;
}
