/*
 * Callback side of the selection pairing: MediaSelectSubject calls these with the latest album
 * folder list and with the list of currently selected images and videos.
 */
package com.elrinix.biubiu.media.video.ui.video.observable;

import com.elrinix.biubiu.media.video.ui.video.bean.LocalMedia;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMediaFolder;

import java.util.List;

public interface ObserverListener {

    /**
     * 最新的相册集合
     *
     * @param folders
     */
    void observerUpFoldersData(List<LocalMediaFolder> folders);

    /**
     * 已选择的图片和视频集合
     *
     * @param images
     */
    void observerUpSelectsData(List<LocalMedia> images);
}
