/*
 * Describes one local media file: its source path, duration, timestamp and type (1 for an image, 2
 * for a video), plus fields for compressed or cropped copies, selection state and a chosen music
 * id. equals and hashCode both key on sourcePath, so the same file counts as a single item in
 * hash-based collections and list lookups.
 */
package com.elrinix.biubiu.media.video.ui.video.bean;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    public String sourcePath; // 原始路径
    private String compressPath; // 压缩后路径
    private String cutPath; // 裁剪后路径
    public long duration; // 媒体文件播放时长
    long lastUpdateAt;
    private boolean isChecked; // 是否选中
    private boolean isCut; // 是否裁剪
    public int position; // 位置
    private int num;
    public int type; // 类型：1=图片，2=视频。
    /* 当前发送的视频时选择的配乐id */
    private String selectedMusicId;

    /**
     * mimeType is stored in type; all other fields stay at their defaults.
     */
    public LocalMedia(
            String sourcePath,
            long lastUpdateAt,
            long duration,
            int mimeType
    ) {
        this.sourcePath = sourcePath;
        this.duration = duration;
        this.lastUpdateAt = lastUpdateAt;
        this.type = mimeType;
    }

    public LocalMedia(){}

    @Override
    public String toString() {
        return "LocalMedia{" +
                "sourcePath='" + sourcePath + '\'' +
                ", compressPath='" + compressPath + '\'' +
                ", cutPath='" + cutPath + '\'' +
                ", duration=" + duration +
                ", lastUpdateAt=" + lastUpdateAt +
                ", isChecked=" + isChecked +
                ", isCut=" + isCut +
                ", position=" + position +
                ", num=" + num +
                ", type=" + type +
                ", selectedMusicId=" + selectedMusicId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // The argument is cast without a type check, so it must be a LocalMedia. Two objects are
        // equal when they are the same object or share a non-null sourcePath; objects with null
        // paths are equal only to themselves.
        final LocalMedia media = (LocalMedia) o;
        return (this == media) || (sourcePath != null && sourcePath.equals(media.sourcePath)) || super.equals(o);
    }

    @Override
    public int hashCode() {
        // 与 equals 保持一致：按路径内容计算
        return sourcePath == null ? 0 : sourcePath.hashCode();
    }
}
