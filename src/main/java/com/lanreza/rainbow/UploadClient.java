package com.lanreza.rainbow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lanreza.rainbow.bean.IUpLoadFileInf;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.lanreza.rainbow.service.UploadFileService;

import java.util.ArrayList;

/**
 * Client side of UploadFileService: binds to it, registers the callback in UploadClient$1 and hands
 * tasks over. Observers hear the service events on the RainbowManager handler thread.
 */
public final class UploadClient extends ObserverList<UploadTaskObserver> {

    /**
     * Log tag shared by the upload callback in UploadClient$1.
     */
    static String TAG = "UploadClient";

    private final Context context;

    private final UploadClient$1 callback = new UploadClient$1(this);

    private final Connection connection = new Connection();

    IUpLoadFileInf service;

    public UploadClient(Context context) {
        this.context = context.getApplicationContext();
        observers = new ArrayList<UploadTaskObserver>();
    }

    public void addObserver(UploadTaskObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(UploadTaskObserver observer) {
        observers.remove(observer);
    }

    public boolean bind() {
        return context.bindService(new Intent(context, UploadFileService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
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
            return service != null ? service.addUploadTask(task) : -1;
        } catch (RemoteException e) {
            Log.e(TAG, "addUploadTask", e);
            return -1;
        }
    }

    public void stopUploadTask(UploadMasterInfo task) {
        try {
            if (service != null) {
                service.stopUploadTask(task);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "stopUploadTask", e);
        }
    }

    public boolean deleteUploadTask(UploadMasterInfo task, boolean removeAll) {
        try {
            return service != null && service.deleteUploadTask(task, removeAll);
        } catch (RemoteException e) {
            Log.e(TAG, "deleteUploadTask", e);
            return false;
        }
    }

    private void notifyConnected(boolean connected) {
        for (UploadTaskObserver observer : observers) {
            observer.onUploadServiceConnected(connected);
        }
    }

    private final class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IUpLoadFileInf.Stub.asInterface(binder);
            try {
                service.registerCallback(callback);
            } catch (RemoteException e) {
                Log.e(TAG, "registerCallback", e);
            }
            notifyConnected(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            notifyConnected(false);
        }
    }
}
