package com.elrinix.biubiu.features.video.caption;

import com.elrinix.sigma.base.asytool.AsyAction;

public final class VideoCaptionManager$2 implements AsyAction {
    public VideoCaptionManager$2(VideoCaptionManager manager, VideoCaptionManager.Listener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    final VideoCaptionManager manager;
    final VideoCaptionManager.Listener listener;

    @Override
    public final Object run() {
        manager.remoteStyles = manager.loadRemoteStyles();

        if (listener != null) {
            listener.onInited();
        }
        return null;
    }
}
