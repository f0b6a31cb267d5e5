/*
 * Describes one folder of local media: its name, path, cover image path, item count, selection
 * state and its LocalMedia items, printable through toString.
 */
package com.elrinix.biubiu.media.video.ui.video.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片，文件，媒体 文件夹类
 *
 */


public class LocalMediaFolder implements Serializable {
    public String name; // 图片的文件夹名称
    String path; // 图片的文件夹路径
    public String firstImagePath; // 第一张图片的路径
    int imageNum; // 文件夹里面图片的数量
    private boolean isChecked; // 文件夹是否选中
    private int checkedNum; // 文件夹选中图片的数量
    int type;

    /**
     * The list starts empty, so callers can add items without checking for null.
     */
    public List<LocalMedia> images = new ArrayList<>();

    @Override
    public String toString() {
        // The output includes every LocalMedia in images through its own toString, so it grows
        // with the folder's size.
        return "LocalMediaFolder{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", firstImagePath='" + firstImagePath + '\'' +
                ", imageNum=" + imageNum +
                ", isChecked=" + isChecked +
                ", checkedNum=" + checkedNum +
                ", type=" + type +
                ", images=" + images +
                '}';
    }
}
