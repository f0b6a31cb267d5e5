/*
 * Subject side of the pairing: it registers or unregisters ObserverListener instances and
 * broadcasts folder or selection lists to them; MediaSelectSubject is the implementation shown.
 */
package com.elrinix.biubiu.media.video.ui.video.observable;

import com.elrinix.biubiu.media.video.ui.video.bean.LocalMedia;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMediaFolder;

import java.util.List;

/**
 * 观察者模式 目标接口
 */
public interface SubjectListener {

    void add(ObserverListener observer);

    void notifyFolderObserver(List<LocalMediaFolder> folders);

    void notifySelectLocalMediaObserver(List<LocalMedia> multipleImages);

    void remove(ObserverListener observer);
}
