package com.elrinix.biubiu;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.WVConfigManager;
import android.taobao.windvane.config.c;
import android.taobao.windvane.jsbridge.api.e;
import android.taobao.windvane.jsbridge.api.k;
import android.taobao.windvane.jsbridge.api.l;
import android.taobao.windvane.jsbridge.api.m;
import android.taobao.windvane.jsbridge.api.n;
import android.taobao.windvane.jsbridge.api.o;
import android.taobao.windvane.jsbridge.api.p;
import android.taobao.windvane.jsbridge.api.q;
import android.taobao.windvane.jsbridge.api.r;
import android.taobao.windvane.jsbridge.api.s;
import android.taobao.windvane.jsbridge.api.t;
import android.taobao.windvane.packageapp.WVPackageAppService;
import android.taobao.windvane.packageapp.d;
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
        // The router is marked ready before the pending URL list is copied and cleared.
        RouteHelper.markReady();
        if (RouteHelper.getPendingUrls().size() > 0) {
            // The task gets a copy because the shared list is cleared on the next line.
            final List<String> pendingUrls = new ArrayList<>(RouteHelper.getPendingUrls());
            RouteHelper.getPendingUrls().clear();
            // Pending navigation replays on thread pool 2 after a 150 ms delay.
            ThreadUtil.execute(2, new RouteHelper.Navigator.PendingNavigationTask(pendingUrls), 150L);
        }
        // Listen for CMS config updates
        Context context = AppGlobals.getContext();
        CmsRemoteConfig.getInstance().addListener(new ShortcutConfigListener(context));
        // Called only to create the singleton; the return value is unused.
        VideoCaptionManager.getInstance();
        // The resident daemon starts only below API 26; on 26 and above it is not started.
        if (Build.VERSION.SDK_INT < 26) {
            ResidentProcess.startProcessDaemon(application);
        }

        // AppMonitor is set up before any WindVane call.
        AppMonitor.a(application);
        Application app = application;
        // The ONLINE environment is set before the config object is built and passed in at the
        // init call below.
        android.taobao.windvane.b_2.a(EnvEnum.ONLINE);
        c config = new c();
        config.e = "YOUR_APP_KEY";
        config.h = "0.0.8";
        android.taobao.windvane.util.j.a(false);
        android.taobao.windvane.b_2.a();
        WVConfigManager configManager = WVConfigManager.a();
        if (!TextUtils.isEmpty("http://h5config.example/h5")) {
            // The config domain is changed before WindVane is initialized with the config.
            configManager.a_4 = "http://h5config.example/h5";
        }
        android.taobao.windvane.util.j.d("WVConfigManager",
                new StringBuilder("changeConfigDomain : ").append("http://h5config.example/h5").toString());
        // The app key and version fields set above must be in place before this call reads the
        // config.
        android.taobao.windvane.b_2.a(app, config);

        // The package-app service implementation is assigned before the package-app manager is
        // initialized with the app.
        WVPackageAppService.a = new android.taobao.windvane.packageapp.c();
        d.a().a(app);
        android.taobao.windvane.urlintercept.c.a(new android.taobao.windvane.urlintercept.d());
        android.taobao.windvane.jsbridge.g.b().c();
        android.taobao.windvane.jsbridge.g.b().c();

        // Register the JS bridge APIs
        android.taobao.windvane.jsbridge.j.a("Base", android.taobao.windvane.jsbridge.api.c.class);
        android.taobao.windvane.jsbridge.j.a("WVLocation", android.taobao.windvane.jsbridge.api.j.class);
        android.taobao.windvane.jsbridge.j.a("WVMotion", k.class);
        android.taobao.windvane.jsbridge.j.a("WVCookie", android.taobao.windvane.jsbridge.api.g.class);
        android.taobao.windvane.jsbridge.j.a("WVCamera", e.class);
        android.taobao.windvane.jsbridge.j.a("WVUI", q.class);
        android.taobao.windvane.jsbridge.j.a("WVNotification", n.class);
        android.taobao.windvane.jsbridge.j.a("WVNetwork", m.class);
        android.taobao.windvane.jsbridge.j.a("WVUIToast", t.class);
        android.taobao.windvane.jsbridge.j.a("WVUIDialog", s.class);
        android.taobao.windvane.jsbridge.j.a("WVUIActionSheet", r.class);
        android.taobao.windvane.jsbridge.j.a("WVContacts", android.taobao.windvane.jsbridge.api.f.class);
        android.taobao.windvane.jsbridge.j.a("WVReporter", o.class);
        android.taobao.windvane.jsbridge.j.a("WVStandardEventCenter", android.taobao.windvane.e.a.class);
        android.taobao.windvane.jsbridge.j.a("WVFile", android.taobao.windvane.jsbridge.api.i.class);
        android.taobao.windvane.jsbridge.j.a("WVScreen", p.class);
        // These two names go through j.b, not j.a like the others.
        android.taobao.windvane.jsbridge.j.b("WVNativeDetector", l.class);
        android.taobao.windvane.jsbridge.j.b("WVBluetooth", android.taobao.windvane.jsbridge.api.d.class);

        e.a(android.taobao.windvane.extra.jsbridge.b.class);
        android.taobao.windvane.jsbridge.j.a("WVServer", android.taobao.windvane.extra.jsbridge.g.class);
        android.taobao.windvane.jsbridge.j.a("WVACCS", android.taobao.windvane.extra.jsbridge.c.class);
        android.taobao.windvane.jsbridge.j.a("WVApplication", android.taobao.windvane.extra.jsbridge.d.class);
        android.taobao.windvane.jsbridge.j.a("WVPackageAppInfo", android.taobao.windvane.extra.jsbridge.e.class);
        android.taobao.windvane.jsbridge.j.a("WVWebPerformance", android.taobao.windvane.extra.jsbridge.i.class);
        // WVReporter is registered a second time, now with the extra jsbridge class.
        android.taobao.windvane.jsbridge.j.a("WVReporter", android.taobao.windvane.extra.jsbridge.f.class);
        android.taobao.windvane.a.a.a();
        android.taobao.windvane.monitor.h monitorHelper = new android.taobao.windvane.monitor.h();
        // One monitor object fills slots a, e and b; c and d get their own instances.
        android.taobao.windvane.monitor.i.a = monitorHelper;
        android.taobao.windvane.monitor.i.e = monitorHelper;
        android.taobao.windvane.monitor.i.b = monitorHelper;
        android.taobao.windvane.monitor.i.c = new android.taobao.windvane.monitor.c();
        android.taobao.windvane.monitor.i.d = new android.taobao.windvane.monitor.j();
        System.currentTimeMillis();
        // The recorded start time is the moment this line runs, not the process start.
        android.taobao.windvane.monitor.i.d.uploadStartAppTime(System.currentTimeMillis());
        android.taobao.windvane.monitor.a.a();
        android.taobao.windvane.monitor.f monitorConfig = android.taobao.windvane.monitor.f.a();
        // An empty stored monitor config or a parse exception leaves monitorConfig.a unchanged.
        try {
            String dataString = android.taobao.windvane.util.b.b("wv_main_config", "monitorwv-data", "");
            if (!TextUtils.isEmpty(dataString)) {
                monitorConfig.a = android.taobao.windvane.monitor.f.a(dataString);
            }
        } catch (Exception ignored) {
        }

        // The "monitor" update listener must be registered before the app-active update below, or
        // it would miss that update.
        WVConfigManager.a().a("monitor", new android.taobao.windvane.monitor.f$1(monitorConfig));
        android.taobao.windvane.service.c.a().a(new android.taobao.windvane.monitor.f.a((byte) 0));
        // Requested last, after every config listener above is in place.
        WVConfigManager.a().a(WVConfigManager.WVConfigUpdateFromType.WVConfigUpdateFromTypeAppActive);
    }
}
