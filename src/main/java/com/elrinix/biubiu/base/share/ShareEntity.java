package com.elrinix.biubiu.base.share;

import java.util.LinkedHashMap;

/**
 * What to share. The screens fill the content fields; ShareController fills the target fields
 * (entry, packageName, className) and rewrites url before sending.
 */
public class ShareEntity {
    /**
     * Content id; with type it builds the in-app route of the shared link.
     */
    public String id;
    /**
     * Content type: "video", "personal", "challenge" or "topic"; the link path on webOrigin.
     */
    public String type;
    public String title;
    public String content;
    public String desc;
    public String url;
    public String thumbUrl;
    public String imageUrl;
    /**
     * Local video file; Instagram gets the file itself instead of a link.
     */
    public String videoPath;
    /**
     * Page spm; a four-part spm is reported with its last two parts replaced by the share column.
     */
    public String spm;
    /**
     * Where the share started, e.g. the upload window.
     */
    public String origin;
    public String extra;
    public String attachment;
    /**
     * The uc_param_str items of the page being shared.
     */
    public String param;
    /**
     * "all" lets the user pick the target.
     */
    public String shareType;
    public boolean enabled;
    public boolean needShorten;

    /**
     * The target's name, e.g. "Facebook", "CopyLink" or "More".
     */
    public String entry;
    public String packageName;
    public String className;
    public String shareId;
    /**
     * Extra query parameters appended to url.
     */
    public LinkedHashMap<String, String> params;
}
