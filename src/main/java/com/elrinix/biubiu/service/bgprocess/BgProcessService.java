/*
 * Runs background jobs chosen by the intent action, mainly the launcher icon badge count.
 * ACTION_START_SHORTCUT_RED_DOT_ALRM arms a repeating alarm through AlarmScheduler that later
 * delivers ACTION_SHOW_SHORTCUT_RED_DOT. That handler raises the badge count once per interval, up
 * to a maximum. ACTION_APP_START resets the shared preference state both handlers read: last
 * display time, current count and trigger counter. Two more actions stop the service and kill its
 * process, or post a badge update after a push.
 */
package com.elrinix.biubiu.service.bgprocess;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.support.annotation.Nullable;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.shortcutbadger.ShortcutBadger;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.service.AlarmScheduler;
import com.elrinix.biubiu.shortcut.ShortcutBadgeRunnable;
import com.elrinix.common.util.random.RandomUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;

/**
 * 后台进程
 */
public class BgProcessService extends Service {
    /**
     * Starts the service off the calling thread through ThreadUtil, using the application context.
     * Extras are copied only from a non-empty bundle, and the package is set so the intent
     * resolves within this app.
     */
    public static void startInBackground(final String action, final Bundle bundle) {
        ThreadUtil.execute(2, new Runnable() {
            @Override
            public final void run() {
                Context context = AppGlobals.getContext();
                Intent intent = new Intent(context, BgProcessService.class);
                intent.setAction(action);
                intent.setPackage(context.getPackageName());
                if(bundle != null && !bundle.isEmpty()){
                    intent.putExtras(bundle);
                }

                context.startService(intent);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from the system restarting the sticky service. There is nothing to
        // handle, and START_STICKY keeps the service eligible for restart.
        if(intent == null){
            return Service.START_STICKY;
        }
        // Stopping removes the foreground state, stops the service and then kills its own process.
        if(BgServiceActionDef.ACTION_STOP_SERVICE.equals(intent.getAction())){
            stopForeground(true);
            stopSelf();
            Process.killProcess(Process.myPid());
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        if(StringUtil.isEqual(action, BgServiceActionDef.ACTION_SHOW_SHORTCUT_RED_DOT)){
            Context context = getApplicationContext();

            if (intent != null) {
                // 上次显示快捷方式的红点时间
                // 在 sp 中记录，未记录时默认为当前时间
                long lastShowShortcutRedDotTime = SharedPreferenceHelper.getSettingHelper(context).getLong("last_show_shortcut_red_dot_time", System.currentTimeMillis());

                long intervalScheduleMills = -1;
                // 快捷方式红点最大的显示次数
                int shortcutMaxShowNumb = -1;

                // 快捷方式红点显示的事件间隔
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    intervalScheduleMills = bundle.getLong("shortcut_show_time_interval");
                    shortcutMaxShowNumb = bundle.getInt("shortcut_max_show_numb");
                }
                // Missing or non-positive extras fall back to a 12-hour interval (43200000 ms) and
                // a maximum of 9.
                if (intervalScheduleMills <= 0) {
                    intervalScheduleMills = 43200000L;
                }

                if (shortcutMaxShowNumb <= 0) {
                    shortcutMaxShowNumb = 9;
                }

                // For example, if the badge was last shown at 08:00 with the 12-hour default, an
                // alarm at 19:59 does nothing and one at 20:00 or later shows the badge.
                if ((System.currentTimeMillis() - lastShowShortcutRedDotTime) >= intervalScheduleMills) {
                    // 获取当前快捷方式显示的红点的个数
                    int shortcutRedDotNumb = SharedPreferenceHelper.getSettingHelper(context).getInt("shortcut_red_dot_numb", RandomUtil.randomInt(1, 4));

                    if (shortcutRedDotNumb == -1) {
                        shortcutRedDotNumb = RandomUtil.randomInt(1, 4);
                    }

                    // The count grows by one per display until it reaches the maximum, then stays
                    // there. For example, a stored 3 with max 9 shows 4, and a stored 9 keeps
                    // showing 9.
                    if (shortcutRedDotNumb < shortcutMaxShowNumb) {
                        shortcutRedDotNumb++;
                        // 持久化
                        SharedPreferenceHelper.getSettingHelper(context).putInt("shortcut_red_dot_numb", shortcutRedDotNumb);
                    }

                    // 开始显示
                    ShortcutBadger.applyCount(context, shortcutRedDotNumb);
                    // 显示完成 持久化时间状态
                    SharedPreferenceHelper.getSettingHelper(context).putLong("last_show_shortcut_red_dot_time", System.currentTimeMillis());

                    // 触发次数：持久化
                    int count = SharedPreferenceHelper.getSettingHelper(context).getInt("shortcut_red_dot_trigger_count", 0);
                    // The trigger counter rises on every display, including those where the badge
                    // count was already at the maximum.
                    count++;
                    SharedPreferenceHelper.getSettingHelper(context).putInt("shortcut_red_dot_trigger_count", count);
                }
            }
        }

        else if(StringUtil.isEqual(action, BgServiceActionDef.ACTION_START_SHORTCUT_RED_DOT_ALRM)){
            long intervalScheduleMills = -1;
            int shortcutMaxShowNumb = -1;

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // 快捷方式红点显示的事件间隔
                intervalScheduleMills = bundle.getLong("shortcut_show_time_interval");
                // 快捷方式红点最大的显示次数
                shortcutMaxShowNumb = bundle.getInt("shortcut_max_show_numb");
            }

            // Any earlier badge alarm is cancelled before a new one is set, so changed settings
            // replace the old schedule.
            Context context = getApplicationContext();
            // 先取消之前的 alarm
            AlarmScheduler.cancelAlarm(context, BgServiceActionDef.ACTION_SHOW_SHORTCUT_RED_DOT);

            // 首先检查间刻设置是否有效
            // 最低为 半小时
            if (intervalScheduleMills <= 0) {
                // A missing value means 12 hours. Positive values under 1800000 ms (30 minutes)
                // are raised to that floor, so 600000 becomes 1800000.
                intervalScheduleMills = 43200000L;
            } else if(intervalScheduleMills < 1800000L) {
                intervalScheduleMills = 1800000L;
            }

            if (shortcutMaxShowNumb <= 0) {
                shortcutMaxShowNumb = 9;
            }

            // 初始化 alarm 所需环境
            Bundle alarmBundle = new Bundle();
            // The checked values go into the alarm's extras, so the show handler receives the same
            // interval and maximum.
            alarmBundle.putLong("shortcut_show_time_interval", intervalScheduleMills);
            alarmBundle.putInt("shortcut_max_show_numb", shortcutMaxShowNumb);

            // The first alarm fires one interval after the last display, or one interval after now
            // if nothing positive is stored. For example, a last display at 08:00 with a 12-hour
            // interval gives 20:00, then every 12 hours after that.
            long nextScheduleTime = SharedPreferenceHelper.getSettingHelper(context).getLong("last_show_shortcut_red_dot_time", System.currentTimeMillis());
            nextScheduleTime = nextScheduleTime <= 0 ? System.currentTimeMillis() : nextScheduleTime;
            nextScheduleTime += intervalScheduleMills;
            // 启动 alarm
            AlarmScheduler.scheduleAlarm(context, BgServiceActionDef.ACTION_SHOW_SHORTCUT_RED_DOT, nextScheduleTime, intervalScheduleMills, alarmBundle);
        }

        // 非小米机型
        else if(StringUtil.isEqual(action, BgServiceActionDef.ACTION_SHOW_PUSH_SHORTCUT_RED_DOT)){
            // The push badge update is skipped when the manufacturer matches the name tested here,
            // ignoring case; otherwise a ShortcutBadgeRunnable is posted through ThreadUtil.
            if(!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
                Context context = AppGlobals.getContext();
                ThreadUtil.post(new ShortcutBadgeRunnable(context));
            }

        }

        // 重置 shortcut 红点计数
        else if(StringUtil.isEqual(action, BgServiceActionDef.ACTION_APP_START)){
            // Stores now as the last display time, so the next badge waits a full interval. The
            // count is set to -1 so the show handler draws a new random start, and the trigger
            // counter restarts at 0.
            SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).putLong("last_show_shortcut_red_dot_time", System.currentTimeMillis());
            SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).putInt("shortcut_red_dot_numb", -1);
            SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).putInt("shortcut_red_dot_trigger_count", 0);
            return super.onStartCommand(intent, flags, startId);
        }

        // Every other handled action, and any unknown one, returns the base Service start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
