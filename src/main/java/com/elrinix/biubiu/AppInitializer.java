/*
 * Static startup helpers: process-name lookup, installing the common URL parameter providers,
 * adding a logcat log strategy, building the shared Moshi instance and registering the push event
 * callback. initWsgEncode sets up the security guard through ThreadUtil and finishes by calling
 * RocketApplication.notifyInitWsgDone, with true, or with false on SecException. That call
 * releases the IInitWsgListener instances registered here and in the other startup classes. The
 * push callback does two things for each event: a deferred stat report through such a listener,
 * and immediate cache work keyed by the video id parsed from the push URL.
 */
package com.elrinix.biubiu;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.EnvConfig;
import com.elrinix.biubiu.base.log.RocketsServerLog;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.common.params.CommonParamsContainer;
import com.elrinix.biubiu.common.params.CommonParameterDelegate;
import com.elrinix.biubiu.common.params.url.UrlCommonParams;
import com.elrinix.biubiu.features.base.card.bean.Xjson2StringAdapter;
import com.elrinix.biubiu.features.videopage.VideoPageHelper;
import com.elrinix.biubiu.features.videopage.model.ItemCardRequest;
import com.elrinix.biubiu.push.PushCache;
import com.elrinix.biubiu.push.CacheWriteCallback;
import com.elrinix.biubiu.push.PushReporter;
import com.elrinix.biubiu.service.bgprocess.BgProcessService;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.xlib.encode.WsgConfig;
import com.elrinix.xlib.encode.WsgEncodeManager;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.json.MoshiHolder;
import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.log.printer.LogcatStrategy;
import com.elrinix.xlib.push.IPushEventCallback;
import com.elrinix.xlib.push.PushManager;
import com.elrinix.xlib.push.PushMessageBean;
import com.elrinix.xlib.push.AccsStartTask;
import com.squareup.moshi.Moshi;

import java.util.HashMap;
import java.util.List;

/**
 * App Initializer
 * Provides the ability to get the caller's process name.
 * Contains some initialization of the app, as well as listeners for events
 */
public final class AppInitializer {

    /**
     * Returns true if the current process is not the main process.
     */
    public static boolean isNotMainProcess(Application application) {
        // When the lookup finds nothing it returns an empty string, which never equals the package
        // name, so this method then returns true. A secondary process whose name adds a colon
        // suffix to the package name also gives true.
        return !application.getPackageName().equals(getProcessName(application));
    }

    /**
     * Returns the name of the calling process.
     */
    static String getProcessName(Application application) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) application.getSystemService
                (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null || processes.size() == 0) {
            return processName;
        }
        // Walks every running process and keeps the name of the last entry whose pid equals ours.
        // A null or empty list, or no match, yields the empty string.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            processName = process.pid == pid ? process.processName : processName;
        }
        return processName;
    }

    /**
     * The configuration related initialization
     */
    static void initConfig() {
        // Fills the static slots that CommonParamsContainer and CommonParamsFacade read from;
        // until this runs they keep whatever they held before.
        CommonParamsContainer.getInstance().delegate = new CommonParameterDelegate();
        CommonParamsFacade.provider = new UrlCommonParams();
    }

    /**
     * The log related initialization
     */
    static void initLog() {
        final LogcatStrategy.Config logcatConfig = LogcatStrategy.newConfig();
        // This method count of 0 is what the strategy receives below, alongside the config's
        // default method offset.
        logcatConfig.methodCount = 0;
        final LogcatStrategy adapter = new LogcatStrategy(logcatConfig, false);
        Logger.addStrategy(adapter);
    }

    /**
     * Initializes the security guard encoding, using asynchronous processing
     */
    static void initWsgEncode() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public final void run() {
                final WsgConfig config = new WsgConfig();
                config.sceneId = "1dc6";
                // Release builds and other builds get different key pairs; the scene id is the
                // same for both.
                if (EnvConfig.isRelease()) {
                    config.appKey = "24000";
                    config.appSecret = "24001";
                } else {
                    config.appKey = "24002";
                    config.appSecret = "24003";
                }
                try {
                    WsgEncodeManager manager = WsgEncodeManager.getInstance();
                    Context context = AppGlobals.getContext();
                    // The manager is set up only once per process, guarded by its initialized
                    // flag. Later runs skip straight to notifying success.
                    if (!manager.initialized) {
                        SecurityGuardManager.getInitializer().initialize(context);
                        SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(context);
                        // If getInstance returns null, the encrypt component is left unassigned,
                        // yet the manager is still marked initialized below.
                        if (securityGuardManager != null) {
                            manager.staticDataEncryptComp = securityGuardManager.getStaticDataEncryptComp();
                        }
                        // the manager keeps its own copy of the configuration
                        WsgConfig configCopy = new WsgConfig();
                        configCopy.sceneId = config.sceneId;
                        configCopy.appKey = config.appKey;
                        configCopy.appSecret = config.appSecret;
                        manager.config = configCopy;
                        manager.initialized = true;
                    }
                    // Reached on every run that does not throw SecException, including runs where
                    // the manager was already initialized; waiting IInitWsgListener instances are
                    // released with true.
                    RocketApplication.getInstance().notifyInitWsgDone(true);
                } catch (SecException e) {
                    e.printStackTrace();
                    RocketsServerLog.info(RocketsServerLog.appStartTag,
                            "initWsgEncode failed for SecException to notify false");
                    // Only SecException is caught, so only this path notifies listeners with
                    // false.
                    RocketApplication.getInstance().notifyInitWsgDone(false);
                }
            }
        });
    }

    /**
     * Initializes the shared Moshi instance with the Xjson string adapter
     */
    static void initMoshi() {
        final MoshiHolder.BuilderHolder builder = new MoshiHolder.BuilderHolder();
        final Xjson2StringAdapter adapter = new Xjson2StringAdapter();
        Moshi.Builder moshiBuilder = builder.builder;
        // The Xjson adapter has to be added before build, because a built Moshi keeps the adapter
        // set it was built with. The result replaces JsonUtils.moshi.
        moshiBuilder.add(adapter);
        JsonUtils.moshi = moshiBuilder.build();
    }

    /**
     * Registers events for Push saving cache
     */
    static void registerPushEvent(final Context context) {
        final PushManager instance = PushManager.getInstance();
        final IPushEventCallback pushEventCallback = new IPushEventCallback() {
            @Override
            public final void onPushEvent(final int eventType, final PushMessageBean message) {
                // The stat report waits for the security-encoding init and runs only on success
                // with a non-null message. The listener unregisters itself either way, while the
                // cache work further down runs at once.
                RocketApplication.getInstance().registerInitWsgListener(
                        new RocketApplication.IInitWsgListener() {
                            @Override
                            public final void onInitDone(boolean isSuccess) {
                                if (isSuccess && message != null) {
                                    PushReporter.getInstance();
                                    int type = eventType;
                                    PushMessageBean bean = message;
                                    new StringBuilder("statPush eventType=").append(type)
                                            .append(", messageId:").append(bean.messageId);
                                    switch (type) {
                                        // Type 1 is uploaded directly as a 107/1013 log built from
                                        // the message fields. Types 2, 3 and 4 go to the
                                        // PushReporter click, clean and show reports, and any
                                        // other type reports nothing.
                                        case 1: {
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("spm", "biu.push.0.0");
                                            map.put("msg_id", bean.msgId);
                                            map.put("type", bean.msgType);
                                            map.put("item_id", PushReporter.getMessageId(bean));
                                            map.put("expire", PushReporter.getAppState(bean));
                                            map.put("channel", bean.channel);
                                            StatReporter.uploadLogServer("107", "1013", map);
                                            break;
                                        }
                                        case 2:
                                            PushReporter.reportClick(bean);
                                            break;
                                        case 3:
                                            PushReporter.reportClean(bean);
                                            break;
                                        case 4:
                                            PushReporter.reportShow(bean);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                RocketApplication.getInstance().unregisterInitWsgListener(this);
                            }
                        });

                // A null message leaves params and vid null, so neither cache branch below acts.
                VideoPageHelper.VideoPageParams params = null;
                if (message != null) {
                    params = VideoPageHelper.parseVideoParams(Uri.parse(message.url));
                }
                String vid = null;
                if (params != null) {
                    vid = params.vid;
                }
                // 4: push arrived, 3: push cleared
                if (eventType == 4) {
                    BgProcessService
                            .startInBackground("com.elrinix.biubiu.bgservice.action.show_push_shortcut_red_dot", null);
                    if (StringUtil.isNotEmpty(vid)) {
                        if (!StringUtil.isEmpty(vid)) {
                            // The fetched item card goes to a CacheWriteCallback keyed by the same
                            // vid, which pairs with PushCache.deleteCache when that push is
                            // cleared.
                            new ItemCardRequest(vid, new CacheWriteCallback(vid)).execute();
                        }
                    }
                } else if (eventType == 3 && StringUtil
                        .isNotEmpty(vid)) {
                    PushCache.deleteCache(vid);
                }
            }
        };
        new StringBuilder("registerPushEvent pushEventCallback:").append(pushEventCallback);
        // The callback is stored on the PushManager singleton before the ACCS start task is queued
        // on ThreadUtil.
        instance.eventCallback = pushEventCallback;
        final PushManager pushManager = PushManager.getInstance();
        ThreadUtil.execute(new AccsStartTask(pushManager, context));
    }
}
