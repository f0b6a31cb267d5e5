/*
 * Holds one caption style entry parsed from remote JSON; VideoCaptionManager fills in the local
 * image paths afterwards.
 */
package com.elrinix.biubiu.features.video.caption;

import com.elrinix.biubiu.request.core.INoneProguard;

public class TitleStyleBean implements INoneProguard {
    public String type;

    public String color;

    public String bigimg;
    public String smallimg;

    public String desc;

    public String smallimgPath;
    public String bigimgPath;
}
