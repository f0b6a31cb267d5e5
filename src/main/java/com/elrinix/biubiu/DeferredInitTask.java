/*
 * Runs the deferred startup steps in one pass on whatever thread executes it. The steps are toast
 * dispatch, logging, UGC upload handlers, push callback registration, a context leak workaround
 * and startup stats. Last, it registers an attribution listener.
 */
package com.elrinix.biubiu;

import android.app.Application;

import com.elrinix.biubiu.attribution.AttributionInitListener;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.base.util.ContextLeakFixer;
import com.elrinix.biubiu.ugc.UgcUploadQueueManager;
import com.elrinix.biubiu.ugc.upload.InfoUploadHandler;
import com.elrinix.biubiu.ugc.upload.VideoUploadHandler;

/**
 * DeferredInitTask
 * Runs the deferred part of the application initialization.
 */
final class DeferredInitTask implements Runnable {

    private final Application application;

    DeferredInitTask(Application application) {
        this.application = application;
    }

    @Override
    public void run() {
        ToastDispatcher.init();
        AppInitializer.initLog();
        // Initialize the video upload
        final UgcUploadQueueManager instance = UgcUploadQueueManager.getInstance();
        // Handlers are appended in order, video before info, to the queue manager's handler list.
        instance.handlers.add(new VideoUploadHandler());
        instance.handlers.add(new InfoUploadHandler());
        AppInitializer.registerPushEvent(application);
        ContextLeakFixer.addToMiuiBlackList();
        StatReporter.reportEvent("108");
        RuntimeStatHelper.reportRuntimeStats();

        // Attribution setup waits until RocketApplication reports the security-encoding init
        // result.
        RocketApplication.getInstance().registerInitWsgListener(new AttributionInitListener(this.application));
    }
}
