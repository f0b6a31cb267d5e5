/*
 * Video fields of a post task, embedded in UgcPostEntity under columns prefixed "video_"; duration
 * is kept as text.
 */
package com.elrinix.biubiu.ugc.db.entity;

import com.elrinix.biubiu.request.core.INoneProguard;

/**
 * 视频上传实体
 */
public class UgcVideoUploadEntity implements INoneProguard {
    public String task_id;

    public String vid;

    public String path;

    public String duration;

    /**
     * Takes UgcDefaults.DEFAULT_STYLE_TYPE as it stands when the object is built, since that
     * static is not final.
     */
    public int styleType = UgcDefaults.DEFAULT_STYLE_TYPE;

    @Override
    public String toString() {
        return "UgcVideoUploadEntity{" +
                "task_id='" + task_id + '\'' +
                ", vid='" + vid + '\'' +
                ", path='" + path + '\'' +
                ", duration='" + duration + '\'' +
                ", styleType='" + styleType + '\'' +
                '}';
    }
}
