/*
 * Runs a callback on a repeating alarm. start registers a receiver for an action delivered only
 * within the app's own package, then schedules a repeating RTC alarm that broadcasts it, first
 * after one full interval. The scheduled flag makes repeated start calls do nothing. Teardown is
 * done by the caller, which unregisters receiver, cancels pendingIntent and clears scheduled.
 */
package com.elrinix.xlib.cms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class Poller {
    private static final String ACTION_INTERVAL = "com.elrinix.xlib.config.INTERVAL";

    AlarmManager alarmManager;
    Context context;
    PollerReceiver receiver;
    PendingIntent pendingIntent;
    private long intervalMillis;
    boolean scheduled;

    public Poller(Context context, long intervalMillis, Runnable callback) {
        this.context = context;
        // start does nothing if this is null.
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.intervalMillis = intervalMillis;
        receiver = new PollerReceiver(callback);

        Intent intent = new Intent(ACTION_INTERVAL);
        intent.setPackage(context.getPackageName());
        // With request code 0, every Poller in the app gets an equal PendingIntent, so a second
        // Poller's setRepeating replaces the first one's alarm.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public final void start() {
        if (alarmManager != null) {
            if (!this.scheduled) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_INTERVAL);
                context.registerReceiver(receiver, filter);
                // RTC alarms do not wake the device; an alarm that falls due while it sleeps is
                // delivered once it wakes.
                alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + intervalMillis, intervalMillis, pendingIntent);
                scheduled = true;
            }
        }
    }

    class PollerReceiver extends BroadcastReceiver {

        private Runnable callback;

        public PollerReceiver(Runnable runnable) {
            this.callback = runnable;
        }

        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other actions are ignored.
            if (ACTION_INTERVAL.equals(action)) {
                this.callback.run();
            }
        }
    }
}
