/*
 * Service that starts several process daemons through DaemonHelper on a worker thread when it is
 * created; startProcessDaemon starts it with an explicit intent. onStartCommand asks the system
 * not to recreate it after it is killed, and binding is not supported.
 */
package com.elrinix.xlib.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.elrinix.common.util.thread.ThreadUtil;
import com.uc.processdaemon.DaemonHelper;

public class ResidentProcess extends Service {

    public ResidentProcess() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ThreadUtil.execute(new Runnable() {
            @Override
            public final void run() {
                // The five daemon starters run in this order in one background task, which keeps
                // onCreate off the main thread's critical path.
                DaemonHelper.startBackupDaemon(ResidentProcess.this);
                DaemonHelper.startDaemonsAsync(ResidentProcess.this);
                DaemonHelper.startSystemDaemon(ResidentProcess.this);
                DaemonHelper.startAlarmDaemon(ResidentProcess.this);
                DaemonHelper.startJobDaemon(ResidentProcess.this);
            }
        });
    }

    public static void startProcessDaemon(Context context) {
        try {
            Intent intent = new Intent(context, ResidentProcess.class);
            intent.setAction("com.uc.processdaemon.PULL");
            intent.setPackage(context.getPackageName());
            // Any failure to start the service, such as the IllegalStateException thrown for
            // background starts on API 26 and above, is swallowed.
            context.startService(intent);
        } catch (Throwable t) {
        }
    }
}
