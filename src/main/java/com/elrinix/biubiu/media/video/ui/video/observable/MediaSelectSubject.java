/*
 * Process-wide singleton that sends album-folder lists and media-selection lists to every
 * registered ObserverListener. Observers join with add and leave with remove. Each notify call
 * runs synchronously on the caller's thread and passes the same list reference to every observer
 * in registration order.
 */
package com.elrinix.biubiu.media.video.ui.video.observable;

import com.elrinix.biubiu.media.video.ui.video.bean.LocalMedia;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMediaFolder;

import java.util.ArrayList;
import java.util.List;

public class MediaSelectSubject implements SubjectListener {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile MediaSelectSubject instance;
    private List<ObserverListener> observers;
    private List<LocalMedia> selectedMedias;
    private List<LocalMedia> cachedMedias;
    public List<LocalMedia> allMedias;

    private MediaSelectSubject() {
        observers = new ArrayList<>();
        selectedMedias = new ArrayList<>();
        cachedMedias = new ArrayList<>();
        allMedias = new ArrayList<>();
    }

    public static MediaSelectSubject getInstance() {
        if (instance == null) {
            synchronized (MediaSelectSubject.class) {
                if (instance == null) {
                    instance = new MediaSelectSubject();
                }
            }
        }
        return instance;
    }

    @Override
    public void add(ObserverListener observer) {
        // Duplicates are kept, so an observer added twice is called twice per notify and needs two
        // removes.
        observers.add(observer);
    }

    @Override
    public void notifyFolderObserver(List<LocalMediaFolder> folders) {
        for (ObserverListener observerListener : observers) {
            observerListener.observerUpFoldersData(folders);
        }
    }

    @Override
    public void notifySelectLocalMediaObserver(List<LocalMedia> images) {
        for (ObserverListener observer : observers) {
            observer.observerUpSelectsData(images);
        }
    }

    @Override
    public void remove(ObserverListener observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }
}
