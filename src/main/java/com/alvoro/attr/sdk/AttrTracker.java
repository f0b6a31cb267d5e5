/*
 * Public entry point of an attribution SDK. init stores the application, sets the signing
 * parameters in WsgUtils and records the utdid and device info into SdkState. It then registers
 * activity-lifecycle and network-change callbacks and finally sets SdkState.sessionStarted, which
 * every other guarded public method checks through isNotInitialized. Tracking runs in two stages:
 * startTrack only sets SdkState.configFetched, and the lifecycle callbacks then call
 * startInnerTrack on the next resume or pause while trackStarted is still false. startInnerTrack
 * either activates at once on the shared thread pool or first asks the Dispatcher for
 * configuration, depending on a check time kept in PrefsStore.
 */
package com.alvoro.attr.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.android.installreferrer.api.ReferrerDetails;
import com.appsflyer.AppsFlyerConversionListener;
import com.alvoro.attr.sdk.data.Constants;
import com.alvoro.attr.sdk.core.Dispatcher;
import com.alvoro.attr.sdk.core.NetworkChangeReceiver;
import com.alvoro.attr.sdk.core.SdkState;
import com.alvoro.attr.sdk.log.AttrLog;
import com.alvoro.attr.sdk.tracker.ActivateTracker;
import com.alvoro.attr.sdk.tracker.AppsFlyerTracker;
import com.alvoro.attr.sdk.tracker.InstallReferrerFetcher;
import com.alvoro.attr.sdk.tracker.UmidTokenFetcher;
import com.alvoro.attr.sdk.settings.AppContextHolder;
import com.alvoro.attr.sdk.settings.CollectSwitches;
import com.alvoro.attr.sdk.util.AppInfo;
import com.alvoro.attr.sdk.util.MapUtils;
import com.alvoro.attr.sdk.util.NetworkUtils;
import com.alvoro.attr.sdk.util.PrefsStore;
import com.alvoro.attr.sdk.util.WsgUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 归因接入SDK
 */
public class AttrTracker {
    /**
     * Set by init, or by uploadEvent while still null; collectDeviceInfo reads its content
     * resolver, so it must be assigned before that call.
     */
    private static Application application;

    /**
     * 初始化参数
     *
     * @param application    Application mandatory
     * @param utdid          utdid mandatory
     * @param wsgVersion     wsg version
     * @param appKey         app key
     * @param appVersionCode app versionCode
     * @param extraInfo      extra info
     *
     * @param listener       to get pub subpub etc info
     */
    @Keep
    public static void init(Application application, String utdid, int wsgVersion, String appKey, int appVersionCode, String extraInfo,
                            OnAttrListener listener) {

        // A null application ends init before anything is stored, so sessionStarted stays false
        // and later guarded calls are rejected.
        if (application == null) {
            AttrLog.logErrorMessage("AttrTracker-1.1.2.8", "Init fail: application is null");
            return;
        }

        AttrTracker.application = application;

        // PrefsStore and AppContextHolder are initialised before the preference reads and network
        // checks that later depend on them.
        PrefsStore.Holder.getInstance().init(AttrTracker.application);
        AppContextHolder.init(application);
        WsgUtils.setAppKey(appKey);
        WsgUtils.setWsgVersion(wsgVersion);
        WsgUtils.setVersion(appVersionCode);
        WsgUtils.setExtraInfo(extraInfo);
        // An empty or null utdid stores the placeholder "undefined" and ends init before
        // sessionStarted is set, so the SDK counts as uninitialised even though the context holder
        // is already filled.
        if (TextUtils.isEmpty(utdid)) {
            SdkState.deviceInfo.utdid = "undefined";
            Dispatcher.getInstance().logEvent("UTDID_ERROR", "Utdid is empty", "error");
            AttrLog.logErrorMessage("AttrTracker-1.1.2.8", "Init fail: Utdid must not be empty");
            return;
        } else {
            SdkState.deviceInfo.utdid = utdid;
        }
        Dispatcher.getInstance().logEvent("INIT_START", "Init start", "info");
        //生成签名，如果签名失败，则sdk停止工作
        if (WsgUtils.signWithVersion(application, "test", extraInfo) == null) {
            // A null result from this trial signing call stops init here, again leaving
            // sessionStarted false.
            Dispatcher.getInstance().logEvent("WSG_ERROR", "Wsg fail", "error");
            AttrLog.logErrorMessage("AttrTracker-1.1.2.8", "Init fail: Wsg sign failed. Please check your wsg settings");
            return;
        }

        // A failed device-info collection is only logged; init continues, and fields set before
        // the exception keep their values.
        if (!collectDeviceInfo()) {
            AttrLog.logErrorMessage("AttrTracker-1.1.2.8", "init fail..get Apk info failed.. ");
        }

        // Lifecycle callbacks are available from API level 14, so on older devices resume and
        // pause never trigger startInnerTrack.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            // 注册关于Activity生命周期的回调函数
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        //注册广播
        IntentFilter filter = new IntentFilter();
        // Connectivity changes and both Wi-Fi state actions are all delivered to
        // NetworkChangeReceiver.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 添加WIFI状态切换的监听
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        NetworkChangeReceiver mNetworkChangeReceiver = new NetworkChangeReceiver();
        application.registerReceiver(mNetworkChangeReceiver, filter);
        // Set only after every earlier check has passed; isNotInitialized treats false as not
        // initialised.
        SdkState.sessionStarted = true;

        // Kept for ActiveDataRequest, which reports the activation result to it.
        Dispatcher.getInstance().listener = listener;
        //如果已经归因，则调用归因接口
        if (CollectSwitches.isAttrSuccess() && listener != null) {
            // A previously stored attribution result is reported off the calling thread, in the
            // same order getResult exposes as pub, subpub and attr_type, with empty strings for
            // missing keys.
            Constants.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onAttrSuccess(PrefsStore.Holder.getInstance().getString("9aba7127268ef2f384fdc95498c7bb1a", ""),
                            PrefsStore.Holder.getInstance().getString("62dfa805efe356cf3373efe51c6c09fb", ""),
                            PrefsStore.Holder.getInstance().getString("9db0d717edb12b7f5964378c2fc0082c", ""));
                }
            });
        }

        AttrLog.logMessage("Attr init success");
        Dispatcher.getInstance().logEvent("INIT_END", "Init end", "end");
    }

    @Keep
    public static Map<String, String> getResult() {
        Map<String, String> resultMap = new HashMap<String, String>(3);
        // Returns null both before init and when no attribution has succeeded, so callers cannot
        // tell these two cases apart from the result.
        if (isNotInitialized()) {
            return null;
        }
        if (CollectSwitches.isAttrSuccess()) {
            resultMap.put("pub", PrefsStore.Holder.getInstance().getString("9aba7127268ef2f384fdc95498c7bb1a", ""));
            resultMap.put("subpub", PrefsStore.Holder.getInstance().getString("62dfa805efe356cf3373efe51c6c09fb", ""));
            resultMap.put("attr_type", PrefsStore.Holder.getInstance().getString("9db0d717edb12b7f5964378c2fc0082c", ""));
        } else {
            resultMap = null;
        }

        return resultMap;
    }

    /**
     * 开始追踪，实际的追踪在Activity恢复或暂停时启动
     */
    @Keep
    public static void startTrack() {
        if (isNotInitialized()) {
            return;
        }
        // Only marks that tracking was requested; the real start waits for the next activity
        // resume or pause, which sees configFetched true and trackStarted false.
        SdkState.configFetched = true;
        AttrLog.logMessage("start");
    }

    /**
     * 内部开始归因追踪
     */
    @Keep
    public static void startInnerTrack() {
        if (isNotInitialized()) {
            return;
        }
        // Set before the network check, so even a run that exits for lack of network stops the
        // lifecycle callbacks from starting tracking again.
        SdkState.trackStarted = true;
        // The class lock serialises concurrent calls, so the token request and the choice between
        // configuration and activation are not interleaved.
        synchronized (AttrTracker.class) {
            AttrLog.logMessage("startInnerTrack");
            // With no network, pidFetched is set true and the method returns without requesting a
            // token or activating.
            if (!NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
                SdkState.pidFetched = true;
                AttrLog.logWarning("AttrTracker-1.1.2.8", "No network available", new Object[0]);
                return;
            }
            SdkState.pidFetched = false;
            Dispatcher.getInstance().logEvent("GET_UMIDTOKEN_START", "Get umidToken start", "info");
            UmidTokenFetcher.requestUmidToken();

            //距上次检查不足10分钟时直接激活，否则先获取配置
            final long lastCheckTime = PrefsStore.Holder.getInstance().getLong("74513117d926646aa8fe3bffb7583f2e", 0l);
            // The stored check time defaults to 0, so a first run always takes the configuration
            // branch; a check stored 300000 ms ago is under 600000 ms (ten minutes) and activates
            // directly.
            if (System.currentTimeMillis() - lastCheckTime < 600000L) {
                Constants.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // getResult runs inside the log text, so it logs an error if uninitialised
                        // and otherwise embeds the stored result map or null.
                        Dispatcher.getInstance().logEvent("START_TRACK_WITHIN_10_MIN", "Start track in 10 min. attrResult: " + getResult(), "info");
                        ActivateTracker.activate();
                    }
                });
            } else {
                AttrLog.logMessage("get switch first...");
                // Any queued message 2 is removed before a new one is sent, so repeated calls
                // leave a single pending configuration request instead of a backlog.
                Dispatcher.getInstance().logEvent("GET_CONFIG_MORE_THAN_10_MIN", "Get config after check 10min interval", "info");
                //移除获取配置消息队列中的元素
                Dispatcher.getInstance().removeMessages(2);
                //主动获取一次配置中心数据
                Dispatcher.getInstance().sendEmptyMessage(2);
            }
        }
    }


    /**
     * Only stop, resume and pause do any work: each activity stop sends message 4, and resume or
     * pause starts inner tracking once startTrack has run.
     */
    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Sent on every stop of any activity, not only when the last one stops.
            Dispatcher.getInstance().sendEmptyMessage(4);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            //startTrack()调用后、追踪尚未启动时开始追踪
            if (!SdkState.trackStarted && SdkState.configFetched) {
                // Resume and pause test the same flags; whichever comes first after startTrack
                // starts tracking, and startInnerTrack sets trackStarted, so the other then does
                // nothing.
                Dispatcher.getInstance().logEvent("START_ON_RESUME", "Start track on resume", "info");
                startInnerTrack();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (!SdkState.trackStarted && SdkState.configFetched) {
                Dispatcher.getInstance().logEvent("START_ON_ONPAUSE", "Start track on pause", "info");
                startInnerTrack();
            }

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };


    @Keep
    public static void setOptionData(Map<String, Object> data) {
        if (isNotInitialized()) {
            return;
        }
        // Every listed field is reassigned on each call, so a key missing from a later map takes
        // the default given here instead of keeping an earlier value.
        SdkState.deviceInfo.imei = MapUtils.getValueOrDefault(data, "imei", "");
        SdkState.deviceInfo.mac = MapUtils.getValueOrDefault(data, "mac", "");
        SdkState.appInfo.appSubVersion = MapUtils.getValueOrDefault(data, "app_sub_version", "");
        SdkState.attrInfo.staticPub = MapUtils.getValueOrDefault(data, "static_pub", "");
        SdkState.attrInfo.staticSubpub = MapUtils.getValueOrDefault(data, "static_subpub", "");
        // static_pid arrives as a string; a non-numeric value such as "12a" is logged and
        // staticPid keeps its previous value, while an empty one skips parsing.
        String pid = MapUtils.getValueOrDefault(data, "static_pid", "");
        if (!TextUtils.isEmpty(pid)) {
            try {
                SdkState.attrInfo.staticPid = Integer.parseInt(pid);
            } catch (Exception e) {
                AttrLog.logError("AttrTracker-1.1.2.8", "", e);
            }
        }
    }

    @Keep
    public static void setExtMap(Map<String, Object> map) {
        if (isNotInitialized()) {
            return;
        }
        try {
            if (null != map) {
                // The whole map is serialised to JSON and stored; a null map leaves the previous
                // extJson, and a conversion exception is only logged.
                JSONObject extJs = new JSONObject(map);
                SdkState.attrInfo.extJson = extJs.toString();
            }

        } catch (Exception e) {
            AttrLog.logError("AttrTracker-1.1.2.8", "", e);
        }
    }

    /**
     * 上传业务事件
     *
     * @param application   Application实例
     * @param utdid         utid的值
     * @param eventType     触发接口的类型
     * @param dataMap       传入的数据内容
     */
    @Keep
    public static void uploadEvent(Application application, String utdid, String eventType, Map<String, String> dataMap) {
        // Works without init: on first use it sets up the context and device info itself but never
        // sets sessionStarted, so methods guarded by isNotInitialized still refuse.
        if (AttrTracker.application == null) {
            AttrTracker.application = application;
            PrefsStore.Holder.getInstance().init(AttrTracker.application);
            AppContextHolder.init(application);
            collectDeviceInfo();
        }
        // The given utdid replaces the one stored by init, even when it is null or empty.
        SdkState.deviceInfo.utdid = utdid;

        JSONObject dataJs = new JSONObject();
        if (null != dataMap) {
            // appSubVersion is overwritten from the map and becomes null when the map has no
            // app_sub_version key.
            SdkState.appInfo.appSubVersion = dataMap.get("app_sub_version");
            try {
                dataJs = new JSONObject(dataMap);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // With a null map or a failed conversion, the event is logged with an empty JSON object
        // "{}".
        Dispatcher.getInstance().logEvent(eventType, dataJs.toString(), "info");
    }


    /**
     * 信息收集
     */
    private static boolean collectDeviceInfo() {
        try {
            // Any exception here, for example one caused by a null application, makes this return
            // false; fields assigned before it keep their new values.
            SdkState.deviceInfo.androidId = Settings.System.getString(application.getContentResolver(), "android_id");
            SdkState.appInfo.packageName = AppInfo.getPackageName();
            SdkState.appInfo.appVersion = AppInfo.getVersionName();
        } catch (Exception e) {
            AttrLog.logError("AttrTracker-1.1.2.8", "", e);
            return false;
        }
        return true;

    }

    private static boolean isNotInitialized() {
        // Requires both a stored app context and a completed init; uploadEvent alone sets the
        // first but not the second.
        if (AppContextHolder.appContext == null || !SdkState.sessionStarted) {
            AttrLog.logErrorMessage("AttrTracker-1.1.2.8", "Please init first...");
            return true;
        }
        return false;
    }

    /**
     * apps flyer sdk 接入
     */
    @Keep
    public static void setAppsFlyerKey(Application application, String appsFlyerKey) {
        // A null key does nothing; otherwise the AppsFlyer library is set up and tracking starts
        // at once, independent of init.
        if (appsFlyerKey != null) {
            AppsFlyerTracker.initAppsFlyer(application, appsFlyerKey);
            AppsFlyerTracker.startAppsFlyerTracking(application);
        }

    }

    /**
     * Apps flyer 获取归因回调
     *
     * @param listener      apps flyer归因结果回调
     */
    @Keep
    public static void addConversionListener(AppsFlyerConversionListener listener) {
        // Registers the listener without any initialisation check.
        AppsFlyerTracker.addConversionListener(listener);
    }

    @Keep
    public static void addInstallReferrerStateListener(GPInstallRefererStateListener topOnInstallReferrerStateListener) {
        // Like the AppsFlyer listener, this is registered without checking whether init has run.
        InstallReferrerFetcher.addReferrerListener(topOnInstallReferrerStateListener);
    }

    @Keep
    public interface GPInstallRefererStateListener {
        void ok(int code, ReferrerDetails details);

        void error(int code);

        void disconnect();
    }

    @Keep
    public interface OnAttrListener {
        void onInitFail(String msg);

        /**
         * Called from init with the stored pub, subpub and attribution type when an earlier
         * attribution has succeeded.
         */
        void onAttrSuccess(String pub, String subpub, String attrType);
    }

    @Keep
    public static void init(Application application, String utdid, int wsgVersion, String appKey, int appVersionCode, OnAttrListener listener) {
        // Same as the full init, with an empty extra-info string.
        init(application, utdid, wsgVersion, appKey, appVersionCode, "", listener);
    }

    @Keep
    public static void setEventMode() {
        // Sets a global flag in Constants with no initialisation check, so it can be called before
        // init.
        Constants.debugEnabled = true;
    }

    @Keep
    public static void setHost(String serverHost) {
        Constants.serverUrl = serverHost;
    }

    @Keep
    public static void setDebugable(boolean force) {
        Constants.stopped = force;
    }
}
