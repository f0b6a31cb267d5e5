/*
 * Process-wide holder for rendering-start listeners and a flag for whether rendering has begun.
 * Both are public fields: the copy-on-write list may change while it is iterated, and the volatile
 * flag is seen across threads.
 */
package com.elrinix.biubiu.features.videopage;

import java.util.concurrent.CopyOnWriteArrayList;

public final class VideoRenderingStartObserver {
    // single instance
    private static final VideoRenderingStartObserver instance = new VideoRenderingStartObserver();

    private VideoRenderingStartObserver() {
    }

    public static VideoRenderingStartObserver getInstance() {
        return instance;
    }

    public CopyOnWriteArrayList<IVideoRenderingListener> listeners = new CopyOnWriteArrayList<>();
    public volatile boolean renderingStarted;

    public interface IVideoRenderingListener {
        void onVideoRenderingStart();
    }
}
