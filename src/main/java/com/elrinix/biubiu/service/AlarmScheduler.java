/*
 * Schedules and cancels wall-clock wake-up alarms that start BgProcessService with a given action.
 * Both methods build the PendingIntent the same way, from the service component, the action and
 * request code 0, so cancelAlarm matches what scheduleAlarm set.
 */
package com.elrinix.biubiu.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.elrinix.biubiu.service.bgprocess.BgProcessService;
import com.elrinix.common.util.text.StringUtil;

/**
 * 基于 android 系统的定时模块
 */
public final class AlarmScheduler  {
    /**
     * 启动定时
     */
    public static void scheduleAlarm(Context context, String action, long triggerTimeMills, long intervalScheduleMills, Bundle bundle) {
        // An empty action or a non-positive trigger time schedules nothing.
        if (StringUtil.isEmpty(action) || triggerTimeMills <= 0) {
            return;
        }
        Intent intent = new Intent(context, BgProcessService.class);
        intent.setAction(action);
        intent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT reuses the pending intent for this action and replaces its extras
        // with the new bundle.
        PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // Cancelling first keeps at most one alarm per action, so a second call reschedules
        // instead of adding another.
        manager.cancel(pintent);

        // A positive interval makes a repeating alarm starting at the trigger time. Otherwise a
        // one-shot alarm uses the most exact call the running API level offers, which also fires
        // while the device idles on M and later.
        if (intervalScheduleMills > 0) {
            manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTimeMills, intervalScheduleMills, pintent);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTimeMills, pintent);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    manager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeMills, pintent);
                } else {
                    manager.set(AlarmManager.RTC_WAKEUP, triggerTimeMills, pintent);
                }
            }
        }
    }

    /**
     * Pending intents are matched without comparing extras, so this cancels an alarm for the same
     * action whatever bundle it was set with.
     */
    public static void cancelAlarm(Context context, String action) {
        AlarmManager am = ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
        Intent intent = new Intent(context, BgProcessService.class);
        intent.setAction(action);
        PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pintent);
    }
}
