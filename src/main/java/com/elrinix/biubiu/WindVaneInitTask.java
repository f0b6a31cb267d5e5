/*
 * Runs as a strict sequence. Navigation requests queued before routing was ready are handed off. A
 * CMS listener for shortcut config is added, and the resident process daemon is started on older
 * Android versions. Then app monitoring and the WindVane hybrid container are set up. WindVane
 * setup places environment, parameters and config domain before WindVaneSDK.init. Package apps,
 * URL interception and the JS bridge come before plugin registration, and all monitor services are
 * filled before WVMonitor.init. The monitor config handler is registered before a config update is
 * triggered.
 */
package com.elrinix.biubiu;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.WVAppParams;
import android.taobao.windvane.config.WVConfigManager;
import android.taobao.windvane.e.WVStandardEventCenter;
import android.taobao.windvane.extra.jsbridge.UploadService;
import android.taobao.windvane.extra.jsbridge.WVACCS;
import android.taobao.windvane.extra.jsbridge.WVApplication;
import android.taobao.windvane.extra.jsbridge.WVPackageAppInfo;
import android.taobao.windvane.extra.jsbridge.WVServer;
import android.taobao.windvane.extra.jsbridge.WVWebPerformance;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.jsbridge.api.WVBase;
import android.taobao.windvane.jsbridge.api.WVBluetooth;
import android.taobao.windvane.jsbridge.api.WVCamera;
import android.taobao.windvane.jsbridge.api.WVContacts;
import android.taobao.windvane.jsbridge.api.WVCookie;
import android.taobao.windvane.jsbridge.api.WVFile;
import android.taobao.windvane.jsbridge.api.WVLocation;
import android.taobao.windvane.jsbridge.api.WVMotion;
import android.taobao.windvane.jsbridge.api.WVNativeDetector;
import android.taobao.windvane.jsbridge.api.WVNetwork;
import android.taobao.windvane.jsbridge.api.WVNotification;
import android.taobao.windvane.jsbridge.api.WVReporter;
import android.taobao.windvane.jsbridge.api.WVScreen;
import android.taobao.windvane.jsbridge.api.WVUI;
import android.taobao.windvane.jsbridge.api.WVUIActionSheet;
import android.taobao.windvane.jsbridge.api.WVUIDialog;
import android.taobao.windvane.jsbridge.api.WVUIToast;
import android.taobao.windvane.monitor.WVConfigMonitorImpl;
import android.taobao.windvane.monitor.WVMonitor;
import android.taobao.windvane.monitor.WVMonitorConfigManager;
import android.taobao.windvane.monitor.WVMonitorImpl;
import android.taobao.windvane.monitor.WVMonitorService;
import android.taobao.windvane.monitor.WVPackageMonitorImpl;
import android.taobao.windvane.packageapp.WVPackageAppConfig;
import android.taobao.windvane.packageapp.WVPackageAppManager;
import android.taobao.windvane.packageapp.WVPackageAppService;
import android.taobao.windvane.service.WVEventService;
import android.taobao.windvane.urlintercept.WVDefaultURLInterceptor;
import android.taobao.windvane.urlintercept.WVURLInterceptService;
import android.taobao.windvane.util.ConfigStorage;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.route.RouteHelper;
import com.elrinix.biubiu.features.video.caption.VideoCaptionManager;
import com.elrinix.biubiu.shortcut.ShortcutConfigListener;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.xlib.cms.CmsRemoteConfig;
import com.elrinix.xlib.push.ResidentProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Initializes pending routes, CMS listening, the resident process, app monitoring and the
 * WindVane hybrid container.
 */
final class WindVaneInitTask implements Runnable {

    private final Application application;

    WindVaneInitTask(Application application) {
        this.application = application;
    }

    @Override
    public void run() {
        RouteHelper.Navigator navigator = RouteHelper.navigator;
        RouteHelper.markReady();
        if (RouteHelper.getPendingUrls().size() > 0) {
            // The pending URLs are copied before the shared list is cleared, so the task scheduled
            // below keeps its own snapshot. It runs through ThreadUtil after a 150 ms delay.
            final List<String> pendingUrls = new ArrayList<>(RouteHelper.getPendingUrls());
            RouteHelper.getPendingUrls().clear();
            ThreadUtil.execute(2, new RouteHelper.Navigator.PendingNavigationTask(pendingUrls), 150L);
        }
        // Listen for CMS config updates
        Context context = AppGlobals.getContext();
        // The listener gets the application context from AppGlobals, not the stored application.
        CmsRemoteConfig.getInstance().addListener(new ShortcutConfigListener(context));
        // The result is not kept; the call only obtains the singleton at this point.
        VideoCaptionManager.getInstance();
        // The resident process daemon is started only below API 26 (Android O); on O and later
        // this step is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            ResidentProcess.startProcessDaemon(application);
        }

        AppMonitor.init(application);
        Application app = application;
        // Environment mode, app params and the logging switches are all set before
        // WindVaneSDK.init receives the params object.
        WindVaneSDK.setEnvMode(EnvEnum.ONLINE);
        WVAppParams config = new WVAppParams();
        config.appKey = "YOUR_APP_KEY";
        config.appVersion = "0.0.8";
        TaoLog.setLogEnabled(false);
        WindVaneSDK.openLog();
        WVConfigManager configManager = WVConfigManager.getInstance();
        // The config domain is placed on the WVConfigManager singleton before WindVaneSDK.init
        // runs.
        if (!TextUtils.isEmpty("http://h5config.example/h5")) {
            configManager.configDomain = "http://h5config.example/h5";
        }
        TaoLog.d("WVConfigManager",
                new StringBuilder("changeConfigDomain : ").append("http://h5config.example/h5").toString());
        WindVaneSDK.init(app, config);

        // The package app config is assigned before WVPackageAppManager.init. The URL interceptor
        // and the JS bridge are set up before any plugin is registered.
        WVPackageAppService.packageAppConfig = new WVPackageAppConfig();
        WVPackageAppManager.getInstance().init(app);
        WVURLInterceptService.registerInterceptor(new WVDefaultURLInterceptor());
        WVJsBridge.getInstance().init();
        WVJsBridge.getInstance().init();

        // Register the JS bridge APIs
        WVPluginManager.registerPlugin("Base", WVBase.class);
        WVPluginManager.registerPlugin("WVLocation", WVLocation.class);
        WVPluginManager.registerPlugin("WVMotion", WVMotion.class);
        WVPluginManager.registerPlugin("WVCookie", WVCookie.class);
        WVPluginManager.registerPlugin("WVCamera", WVCamera.class);
        WVPluginManager.registerPlugin("WVUI", WVUI.class);
        WVPluginManager.registerPlugin("WVNotification", WVNotification.class);
        WVPluginManager.registerPlugin("WVNetwork", WVNetwork.class);
        WVPluginManager.registerPlugin("WVUIToast", WVUIToast.class);
        WVPluginManager.registerPlugin("WVUIDialog", WVUIDialog.class);
        WVPluginManager.registerPlugin("WVUIActionSheet", WVUIActionSheet.class);
        WVPluginManager.registerPlugin("WVContacts", WVContacts.class);
        WVPluginManager.registerPlugin("WVReporter", WVReporter.class);
        WVPluginManager.registerPlugin("WVStandardEventCenter", WVStandardEventCenter.class);
        WVPluginManager.registerPlugin("WVFile", WVFile.class);
        WVPluginManager.registerPlugin("WVScreen", WVScreen.class);
        // These two names go through registerNativePlugin, not registerPlugin like the others.
        WVPluginManager.registerNativePlugin("WVNativeDetector", WVNativeDetector.class);
        WVPluginManager.registerNativePlugin("WVBluetooth", WVBluetooth.class);

        WVCamera.registerUploadService(UploadService.class);
        // These names are bound to classes from the extra jsbridge package rather than the core
        // api package used above.
        WVPluginManager.registerPlugin("WVServer", WVServer.class);
        WVPluginManager.registerPlugin("WVACCS", WVACCS.class);
        WVPluginManager.registerPlugin("WVApplication", WVApplication.class);
        WVPluginManager.registerPlugin("WVPackageAppInfo", WVPackageAppInfo.class);
        WVPluginManager.registerPlugin("WVWebPerformance", WVWebPerformance.class);
        WVPluginManager.registerPlugin("WVReporter", android.taobao.windvane.extra.jsbridge.WVReporter.class);
        android.taobao.windvane.a.a.a();
        WVMonitorImpl monitorHelper = new WVMonitorImpl();
        // One monitor object takes the performance, JS bridge and error reports; the config and
        // package monitors get their own instances.
        WVMonitorService.performanceMonitor = monitorHelper;
        WVMonitorService.jsBridgeMonitor = monitorHelper;
        WVMonitorService.errorMonitor = monitorHelper;
        WVMonitorService.configMonitor = new WVConfigMonitorImpl();
        WVMonitorService.packageMonitor = new WVPackageMonitorImpl();
        System.currentTimeMillis();
        // This has to follow the packageMonitor assignment above, because the start time is sent
        // through that field; the time is taken at this call.
        WVMonitorService.packageMonitor.uploadStartAppTime(System.currentTimeMillis());
        // WVMonitor.init runs only after all five monitor slots are filled.
        WVMonitor.init();
        WVMonitorConfigManager monitorConfig = WVMonitorConfigManager.getInstance();
        // An empty stored monitor config or a parse exception leaves monitorConfig.config unchanged.
        try {
            // Reads the monitorwv-data entry of wv_main_config with an empty default, which counts
            // as nothing stored.
            String dataString = ConfigStorage.getStringVal("wv_main_config", "monitorwv-data", "");
            if (!TextUtils.isEmpty(dataString)) {
                monitorConfig.config = WVMonitorConfigManager.parseConfig(dataString);
            }
        } catch (Exception ignored) {
        }

        // The handler and the event listener share the monitorConfig instance seeded above. Both
        // are registered before updateConfig is triggered as an app-active update.
        WVConfigManager.getInstance().registerHandler("monitor",
                new WVMonitorConfigManager.MonitorConfigHandler(monitorConfig));
        WVEventService.getInstance().addEventListener(new WVMonitorConfigManager.MonitorEventListener());
        WVConfigManager.getInstance().updateConfig(
                WVConfigManager.WVConfigUpdateFromType.WVConfigUpdateFromTypeAppActive);
    }
}
