/*
 * Holds process-wide attribution state in static fields and builds the JSON parameter objects the
 * network requests send. Other code sets the readiness flags, and this class reads them.
 * canStartTrack gates tasks on token, network and start state, and isAttrReady reports whether the
 * enabled af and gp sources have data. setAfDone and setGpDone feed triggerActivateIfReady, which
 * posts an immediate activation once every enabled source has finished. The build methods catch
 * exceptions, log them and return whatever was added before the failure.
 */
package com.alvoro.attr.sdk.core;

import android.os.Build;

import com.alvoro.attr.sdk.data.AttrInfo;
import com.alvoro.attr.sdk.data.AppInfo;
import com.alvoro.attr.sdk.data.DeviceIds;
import com.alvoro.attr.sdk.core.task.ActivateTask;
import com.alvoro.attr.sdk.log.AttrLog;
import com.alvoro.attr.sdk.settings.AppContextHolder;
import com.alvoro.attr.sdk.settings.CollectSwitches;
import com.alvoro.attr.sdk.util.NetworkUtils;
import com.alvoro.attr.sdk.util.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkState {
    /**
     * One shared instance of each is read by every build method, and their fields are mutable, so
     * values set elsewhere appear in the next request built.
     */
    public static final DeviceIds deviceInfo = new DeviceIds();
    public static final AppInfo appInfo = new AppInfo();
    public static final AttrInfo attrInfo = new AttrInfo();

    public static boolean umidTokenReady;
    public static boolean pidFetched = false;
    public static boolean configFetched = false;
    public static boolean trackStarted = false;
    public static boolean sessionStarted = false;
    /**
     * afDone and gpDone mark that a source finished and drive triggerActivateIfReady, while
     * afReady and gpReady mark that data is available and feed isAttrReady.
     */
    private static boolean afDone;
    public static boolean afReady;
    public static boolean gpReady;
    private static boolean gpDone;

    public static boolean canStartTrack() {
        // All three must hold: an umid token, an available network and trackStarted set.
        return umidTokenReady && NetworkUtils.isNetworkAvailable(AppContextHolder.appContext) && trackStarted;
    }

    public static boolean isAttrReady() {
        // A disabled source counts as ready. For example, with af enabled and afReady false the
        // result is false whatever gp is.
        boolean afOk = !CollectSwitches.isAfEnabled() || afReady;
        boolean gpOk = !CollectSwitches.isGpRefererEnabled() || gpReady;
        return afOk && gpOk;
    }

    /**
     * Common identity fields. imei is added only when its switch is on, and pub and subpub are
     * read from stored preferences with an empty default.
     */
    public static JSONObject buildBaseParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("package_name", SdkState.appInfo.packageName);
            params.put("app_version", SdkState.appInfo.appVersion);
            params.put("app_sub_version", SdkState.appInfo.appSubVersion);
            params.put("umid_token", SdkState.deviceInfo.umidToken);
            params.put("utdid", SdkState.deviceInfo.utdid);
            if (CollectSwitches.isImeiEnabled()) {
                params.put("imei", SdkState.deviceInfo.imei);
            }
            params.put("mac", SdkState.deviceInfo.mac);
            params.put("pub", PrefsStore.Holder.getInstance().getString("9aba7127268ef2f384fdc95498c7bb1a", ""));
            params.put("subpub", PrefsStore.Holder.getInstance().getString("62dfa805efe356cf3373efe51c6c09fb", ""));
        } catch (Exception e) {
            AttrLog.logError("AttrTracker-1.1.2.8", "", e);
        }
        return params;
    }

    public static JSONObject buildUploadParams() {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("uploadId", SdkState.appInfo.uploadId);
            requestParams.put("package_name", SdkState.appInfo.packageName);
            requestParams.put("app_version", SdkState.appInfo.appVersion);
            requestParams.put("app_sub_version", SdkState.appInfo.appSubVersion);

            requestParams.put("umid_token", deviceInfo.umidToken);
            requestParams.put("utdid", deviceInfo.utdid);
            if (CollectSwitches.isImeiEnabled()) {
                requestParams.put("imei", deviceInfo.imei);
            }
            requestParams.put("mac", deviceInfo.mac);
            requestParams.put("os_type", "android");
            requestParams.put("os_version", Build.VERSION.RELEASE);

            if (CollectSwitches.isAndroidIdEnabled()) {
                requestParams.put("androidid", deviceInfo.androidId);
            }
            if (CollectSwitches.isAdidEnabled()) {
                requestParams.put("adid", deviceInfo.adid);
            }
            requestParams.put("device_model", Build.BRAND);
            // Mode stays PART until isAttrReady is true. Once ready, it becomes SECONDARY if the
            // stored previous mode is PART, otherwise FULL, including when nothing is stored.
            String mode = "PART";
            if (isAttrReady()) {
                String previousMode = PrefsStore.Holder.getInstance().getString("9fb696669b4e843bc69a90a4630d35d5", "");
                mode = "PART".equals(previousMode) ? "SECONDARY" : "FULL";
            }
            // Side effect: the chosen mode is kept on attrInfo as well as sent.
            attrInfo.activeDataMode = mode;

            requestParams.put("active_data_mode", attrInfo.activeDataMode);
            requestParams.put("apk_attr_info", attrInfo.apkAttrInfo);
            // Source fields are included only when their collection switch is on, matching the
            // checks in isAttrReady.
            if (CollectSwitches.isGpRefererEnabled()) {
                requestParams.put("gp_attr_info", attrInfo.gpAttrInfo);
            }
            requestParams.put("old_gp_attr_info", attrInfo.oldGpAttrInfo);
            if (CollectSwitches.isAfEnabled()) {
                requestParams.put("af_attr_info", attrInfo.afAttrInfo);
            }
            // Zero is treated as no pid, so the key is left out.
            if (attrInfo.staticPid != 0) {
                requestParams.put("static_pid", attrInfo.staticPid);
            }
            requestParams.put("static_pub", attrInfo.staticPub);
            requestParams.put("static_subpub", attrInfo.staticSubpub);
            requestParams.put("ext_json", attrInfo.extJson);
        } catch (JSONException e) {
            AttrLog.logError("AttrTracker-1.1.2.8", "", e);
        }
        return requestParams;
    }

    public static void setAfDone() {
        afDone = true;
        triggerActivateIfReady();
    }

    public static void setGpDone() {
        gpDone = true;
        triggerActivateIfReady();
    }

    /**
     * ready starts true, so with both sources disabled either call triggers activation; each
     * enabled source must also have its done flag set.
     */
    private static void triggerActivateIfReady() {
        boolean ready = true;
        if (CollectSwitches.isAfEnabled()) {
            ready = afDone;
        }
        if (CollectSwitches.isGpRefererEnabled()) {
            ready = ready && gpDone;
        }
        if (ready) {
            Dispatcher.getInstance().logEvent("ACTIVATE_AFTER_FULL", "Activate after fetch gp and af", "info");
            // Removing pending PERFORM_ACTIVATE first replaces any delayed retry with this
            // immediate attempt, so only one attempt is queued.
            Dispatcher.getInstance().removeMessages(ActivateTask.PERFORM_ACTIVATE);
            Dispatcher.getInstance().sendEmptyMessage(ActivateTask.PERFORM_ACTIVATE);
        }
    }

    /**
     * Minimal app identity: package name and version only.
     */
    public static JSONObject buildAppParams() {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("package_name", SdkState.appInfo.packageName);
            requestParams.put("app_version", SdkState.appInfo.appVersion);
        } catch (Exception e) {
            AttrLog.logError("AttrTracker-1.1.2.8", "", e);
        }
        return requestParams;
    }

    public static JSONObject buildDeviceParams() {
        JSONObject deviceInfoParams = new JSONObject();
        try {
            deviceInfoParams.put("brand", Build.BRAND);
            deviceInfoParams.put("board", Build.BOARD);
            deviceInfoParams.put("device", Build.DEVICE);
            deviceInfoParams.put("display", Build.DISPLAY);
            deviceInfoParams.put("product", Build.PRODUCT);
            deviceInfoParams.put("type", Build.TYPE);
        } catch (Exception e) {
            AttrLog.logError("AttrTracker-1.1.2.8", "", e);
        }

        JSONObject params = new JSONObject();
        try {
            params.put("package_name", appInfo.packageName);
            params.put("app_version", appInfo.appVersion);
            params.put("app_sub_version", appInfo.appSubVersion);
            if (CollectSwitches.isAndroidIdEnabled()) {
                params.put("androidid", deviceInfo.androidId);
            }
            params.put("utdid", deviceInfo.utdid);
            if (CollectSwitches.isImeiEnabled()) {
                params.put("imei", deviceInfo.imei);
            }
            if (CollectSwitches.isAdidEnabled()) {
                params.put("adid", deviceInfo.adid);
            }
            params.put("device_model", Build.BRAND);
            params.put("mac", deviceInfo.mac);
            params.put("os_type", "android");
            params.put("os_version", Build.VERSION.RELEASE);
            // Sent as a decimal string of epoch milliseconds.
            params.put("local_timestamp", String.valueOf(System.currentTimeMillis()));
            // The Build fields go in as a JSON string nested inside the outer object, not as a
            // nested object.
            params.put("device_info", deviceInfoParams.toString());
        } catch (Exception e) {
            AttrLog.logError("AttrTracker-1.1.2.8", "", e);
        }
        return params;
    }
}
