/*
 * Holds the media picker's settings: selection mode, how many items may be selected, grid columns,
 * cropping, compression and preview switches, and duration limits for chosen videos and for
 * recording. The duration defaults are read once from the VideoConfig singleton when this class
 * first loads, so later changes to that config do not reach them.
 */
package com.elrinix.biubiu.media.video.ui.video.bean;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.config.VideoConfig;

import java.io.Serializable;

public class FunctionConfig implements Serializable {

    /**
     * These request codes are static and mutable, so every instance and caller shares the same
     * values.
     */
    public static int pictureRequestCode = 100;
    public static int cameraRequestCode = 101;

    public static final long defaultMinDuration = VideoConfig.InstanceHolder.getInstance().getDefaultMinTime();
    public static final long defaultMaxDuration = VideoConfig.InstanceHolder.getInstance().getDefaultMaxTime();
    /**
     * The recording minimum uses the same getDefaultMinTime source as the picker minimum.
     */
    public static final long defaultRecordMinDuration = VideoConfig.InstanceHolder.getInstance().getDefaultMinTime();


    public int selectMode = 1; // 图片选择模式
    public int maxSelectNum = 9;

    public int minSelectNum = 1;
    public boolean enableCrop; // 是否裁剪
    public boolean enableCompress = true; // 是否压缩
    public boolean enablePreview = true; // 是否可预览图片
    /**
     * Number of grid columns.
     */
    public int spanCount = 3; // 列表每行显示个数
    public int checkboxSelectorRes = R.drawable.lf_ugc_publish_checkbox_selector;  // 选择 checkbox 样式

    private boolean rememberSelection = false; // 是否记录前次选中状态

    /**
     * 视频最短时长和最长时长
     */
    public long minDuration = defaultMinDuration;
    /**
     * Duration limits are in the same unit as VideoConfig's default times.
     */
    public long maxDuration = defaultMaxDuration;

    /***
     * 拍摄时，视频最短录制时长
     */
    public long recordMinDuration = defaultRecordMinDuration;
}
