package com.uc.woodpecker.uploader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 每次上传都附带的公共参数，由 BugsReportController.setUploadParam 写入
 */
public final class UploadParams {

    private static final UploadParams instance = new UploadParams();

    /**
     * 宿主传入的公共参数，按写入顺序上传
     */
    public final Map<String, String> values = new LinkedHashMap<String, String>();

    /**
     * 浏览器包名参数的 key；查看帖子时用它指定打开的浏览器，不随反馈上传
     */
    public final String appKey = "brows";

    private UploadParams() {
    }

    public static UploadParams getInstance() {
        return instance;
    }

    /**
     * @return 未设置时返回 null
     */
    public String getParam(String key) {
        return values.get(key);
    }
}
