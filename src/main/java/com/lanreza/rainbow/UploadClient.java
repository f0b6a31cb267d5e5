/*
 * Bridges an app-side object and the upload service. bind() starts an asynchronous connection, and
 * Connection then stores the IUpLoadFileInf proxy, registers the one UploadCallback and tells
 * every observer that it is connected. Until that happens, and again after a disconnect or
 * unbind(), the task methods do nothing and return -1 or false. Events from the service arrive on
 * binder threads; UploadCallback wraps each one in a small Runnable and posts it through
 * RainbowManager, and that Runnable then walks this client's observer list. Callers should
 * therefore wait for onUploadServiceConnected(true) before adding or stopping tasks.
 */
package com.lanreza.rainbow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lanreza.rainbow.bean.IUpLoadFileInf;
import com.lanreza.rainbow.bean.IUploadFileCallback;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.lanreza.rainbow.service.UploadFileService;
import com.lanreza.rainbow.util.LogUtils;

import java.util.ArrayList;

/**
 * Client side of UploadFileService: binds to it, registers its UploadCallback and hands tasks
 * over. Observers hear the service events on the RainbowManager handler thread.
 */
public final class UploadClient extends ObserverList<UploadTaskObserver> {

    /**
     * Log tag shared by UploadCallback.
     */
    static String TAG = "UploadClient";

    private final Context context;

    /**
     * A single instance is registered on connect and unregistered in unbind(); both calls must
     * pass the same binder object.
     */
    private final UploadCallback callback = new UploadCallback(this);

    /**
     * The same ServiceConnection must be passed to both bindService and unbindService, so it is
     * created once and kept.
     */
    private final Connection connection = new Connection();

    /**
     * Proxy to the service. It is null before connecting, after onServiceDisconnected and after
     * unbind(), and each task method checks it first.
     */
    IUpLoadFileInf service;

    public UploadClient(Context context) {
        // The application context is kept so that a client created from an Activity does not hold
        // on to that Activity.
        this.context = context.getApplicationContext();
        observers = new ArrayList<UploadTaskObserver>();
    }

    /**
     * Null and duplicate observers are ignored, so an observer added twice is still notified only
     * once per event.
     */
    public void addObserver(UploadTaskObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(UploadTaskObserver observer) {
        observers.remove(observer);
    }

    /**
     * True only means the bind request was accepted; the proxy arrives later through
     * Connection.onServiceConnected.
     */
    public boolean bind() {
        return context.bindService(new Intent(context, UploadFileService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        // The callback is unregistered while the proxy still exists, so the service stops calling
        // back. A RemoteException is only logged, and unbinding goes ahead anyway.
        if (service != null) {
            try {
                service.unregisterCallback(callback);
            } catch (RemoteException e) {
                Log.e(TAG, "unregisterCallback", e);
            }
            service = null;
        }
        context.unbindService(connection);
    }

    /**
     * A task with taskId <= 0 is new; a stored task added again resumes where it stopped.
     *
     * @return the task id, or -1 while the service is not connected
     */
    public int addUploadTask(UploadMasterInfo task) {
        try {
            // A RemoteException also yields -1, so the caller cannot tell a failed call from a
            // missing connection.
            return service != null ? service.addUploadTask(task) : -1;
        } catch (RemoteException e) {
            Log.e(TAG, "addUploadTask", e);
            return -1;
        }
    }

    public void stopUploadTask(UploadMasterInfo task) {
        try {
            // With no connection the stop request is silently dropped.
            if (service != null) {
                service.stopUploadTask(task);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "stopUploadTask", e);
        }
    }

    public boolean deleteUploadTask(UploadMasterInfo task, boolean removeAll) {
        try {
            // False when disconnected, when the call throws RemoteException, or when the service
            // itself returns false.
            return service != null && service.deleteUploadTask(task, removeAll);
        } catch (RemoteException e) {
            Log.e(TAG, "deleteUploadTask", e);
            return false;
        }
    }

    /**
     * Called from the ServiceConnection callbacks, which Android delivers on the main thread.
     */
    private void notifyConnected(boolean connected) {
        for (UploadTaskObserver observer : observers) {
            observer.onUploadServiceConnected(connected);
        }
    }

    private final class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface gives a local object when the service runs in the same process, and a
            // proxy that forwards over Binder when it runs in another.
            service = IUpLoadFileInf.Stub.asInterface(binder);
            try {
                // If registration fails, observers are still told they are connected, but no
                // upload events will reach them.
                service.registerCallback(callback);
            } catch (RemoteException e) {
                Log.e(TAG, "registerCallback", e);
            }
            notifyConnected(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy makes later task calls return -1 or false until Android
            // reconnects and onServiceConnected runs again.
            service = null;
            notifyConnected(false);
        }
    }

    /**
     * Binder stub whose methods run on binder threads. Each one copies its arguments into a
     * Runnable and posts it, so observers run on the RainbowManager looper in the order the events
     * arrived. Progress and action-result events are posted without logging.
     */
    static final class UploadCallback extends IUploadFileCallback.Stub {

        final UploadClient client;

        UploadCallback(UploadClient client) {
            this.client = client;
        }

        @Override
        public void onUploadSuccess(final UploadMasterInfo info) {
            RainbowManager.post(new SuccessNotifier(this, info));
            LogUtils.log(UploadClient.TAG, "onUploadSuccess   taskInfo:" + info.taskId);
        }

        @Override
        public void onUploadFailed(final UploadMasterInfo info, final String message) {
            RainbowManager.post(new FailureNotifier(this, info, message));
            LogUtils.log(UploadClient.TAG, "onUploadFailed   taskInfo:" + info.taskId);
        }

        @Override
        public void onUploadStopped(final UploadMasterInfo info) {
            RainbowManager.post(new StoppedNotifier(this, info));
            LogUtils.log(UploadClient.TAG, "onUploadStopped   taskInfo:" + info.taskId);
        }

        @Override
        public void onUploadProgress(final UploadMasterInfo info, final long current, final long total) {
            RainbowManager.post(new ProgressNotifier(this, info, current, total));
        }

        @Override
        public void onUploadStart(final UploadMasterInfo info) {
            RainbowManager.post(new StartNotifier(this, info));
            LogUtils.log(UploadClient.TAG, "onUploadStart   taskInfo:" + info.taskId);
        }

        @Override
        public void onUploadActionResult(final UploadMasterInfo info, final String message) {
            RainbowManager.post(new ActionResultNotifier(this, info, message));
        }

        /**
         * Keeps the callback rather than a list, so the client's observers are read when run()
         * executes and not when the event was posted.
         */
        static final class SuccessNotifier implements Runnable {
            final UploadCallback callback;

            final UploadMasterInfo info;

            SuccessNotifier(UploadCallback callback, UploadMasterInfo info) {
                this.callback = callback;
                this.info = info;
            }

            @Override
            public final void run() {
                // Iterating a copy lets an observer add or remove observers during its callback
                // without changing the list being walked.
                for (UploadTaskObserver observer : new ArrayList<UploadTaskObserver>(this.callback.client.observers)) {
                    observer.onUploadSuccess(this.info);
                }
            }
        }

        static final class FailureNotifier implements Runnable {
            final UploadCallback callback;

            final UploadMasterInfo info;

            final String message;

            FailureNotifier(UploadCallback callback, UploadMasterInfo info, String message) {
                this.callback = callback;
                this.info = info;
                this.message = message;
            }

            @Override
            public final void run() {
                for (UploadTaskObserver observer : new ArrayList<UploadTaskObserver>(this.callback.client.observers)) {
                    observer.onUploadFailed(this.info, message);
                }
            }
        }

        static final class StoppedNotifier implements Runnable {
            final UploadCallback callback;

            final UploadMasterInfo info;

            StoppedNotifier(UploadCallback callback, UploadMasterInfo info) {
                this.callback = callback;
                this.info = info;
            }

            @Override
            public final void run() {
                for (UploadTaskObserver observer : new ArrayList<UploadTaskObserver>(this.callback.client.observers)) {
                    observer.onUploadStopped(this.info);
                }
            }
        }

        /**
         * current and total are passed on unchanged; 512 and 2048, for example, reach observers as
         * transLen 512 and totalLen 2048.
         */
        static final class ProgressNotifier implements Runnable {
            final UploadCallback callback;

            final UploadMasterInfo info;

            final long current;

            final long total;

            ProgressNotifier(UploadCallback callback, UploadMasterInfo info, long current, long total) {
                this.callback = callback;
                this.info = info;
                this.current = current;
                this.total = total;
            }

            @Override
            public final void run() {
                for (UploadTaskObserver observer : this.callback.client.observers) {
                    observer.onUploadProgress(this.info, this.current, this.total);
                }
            }
        }

        static final class StartNotifier implements Runnable {
            final UploadCallback callback;

            final UploadMasterInfo info;

            StartNotifier(UploadCallback callback, UploadMasterInfo info) {
                this.callback = callback;
                this.info = info;
            }

            @Override
            public final void run() {
                for (UploadTaskObserver observer : this.callback.client.observers) {
                    observer.onUploadStart(this.info);
                }
            }
        }

        /**
         * Passes the service's message on with the task, unchanged, to onUploadActionResult.
         */
        static final class ActionResultNotifier implements Runnable {
            final UploadCallback callback;

            final UploadMasterInfo info;

            final String message;

            ActionResultNotifier(UploadCallback callback, UploadMasterInfo info, String message) {
                this.callback = callback;
                this.info = info;
                this.message = message;
            }

            @Override
            public final void run() {
                for (UploadTaskObserver observer : this.callback.client.observers) {
                    observer.onUploadActionResult(this.info, this.message);
                }
            }
        }
    }
}
