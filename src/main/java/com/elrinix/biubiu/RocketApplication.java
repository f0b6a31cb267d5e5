/*
 * Application entry point that decides, per process, how much to set up. In the ":dexwelcome"
 * process used when multidex is required, onCreate does nothing. A secondary process whose name
 * contains "channel" gets logging, encoding, config, JSON and push setup, and other secondary
 * processes get only the global context. The main process runs the full startup: lifecycle
 * callbacks, routing, database registries, account loading, service proxies, stats, remote CMS
 * config and delayed background tasks. attachBaseContext runs before onCreate and handles multidex
 * on first install. The class also keeps the result of the wsg initialization and hands it to
 * listeners, and it trims image memory under pressure.
 */
package com.elrinix.biubiu;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.multidex.LoadDexesActivity;
import com.alibaba.android.multidex.LoadDexesDialogActivity;
import com.alibaba.android.multidex.MultiDexChecker;
import com.alibaba.android.multidex.MultiDexManager;
import com.alibaba.android.multidex.ExitBroadcastSender;
import com.alibaba.android.multidex.ReinstallRunnable;
import com.alibaba.android.newsharedpreferences.SharedPreferencesManager;
import com.facebook.FacebookSdk;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.EnvConfig;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.log.RocketsServerLog;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.db.AccountInfoDataSourceImpl;
import com.elrinix.biubiu.base.route.RouteHelper;
import com.elrinix.biubiu.base.route.RouteHelper.Navigator.RouteInterceptor;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.video.VideoManager;
import com.elrinix.biubiu.cms.CmsRefreshScheduler;
import com.elrinix.biubiu.common.db.DaoLocator;
import com.elrinix.biubiu.common.db.DbNameProvider;
import com.elrinix.biubiu.features.base.centre.interact.InteractPlayManager;
import com.elrinix.biubiu.features.base.centre.interact.LoadFromDbAction;
import com.elrinix.biubiu.features.me.AccountProfileManager;
import com.elrinix.biubiu.features.videopage.VideoRenderingStartObserver;
import com.elrinix.biubiu.floatwindow.base.FloatWindowManager;
import com.elrinix.biubiu.media.video.proxy.ImplHolder;
import com.elrinix.biubiu.media.video.proxy.ProxyRegistry;
import com.elrinix.biubiu.referrer.ReferrerManager;
import com.elrinix.biubiu.referrer.IReferrerEventHandler;
import com.elrinix.biubiu.referrer.ReferrerHandlerVisitor;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.os.AppContext;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.sigma.base.asytool.AsyScheduler;
import com.elrinix.sigma.base.asytool.AsyTask;
import com.elrinix.sigma.base.db.DataBaseProvider;
import com.elrinix.sigma.base.db.DbTask;
import com.elrinix.xlib.cms.CmsRemoteConfig;
import com.elrinix.xlib.cms.LoadLocalTask;
import com.elrinix.xlib.cms.Poller;
import com.elrinix.xlib.cms.PrefsStorage;
import com.elrinix.xlib.cms.RefreshTask;
import com.elrinix.xlib.cms.UrlHttpClient;
import com.elrinix.xlib.image.ImageManager;
import com.taobao.android.runtime.AndroidRuntime;
import com.uc.base.router.Router;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RocketApplication extends Application {

    /**
     * Null until notifyInitWsgDone runs, so the Boolean has three states: not done yet, succeeded
     * and failed.
     */
    private Boolean mInitWsgSuccess;
    /**
     * Copy-on-write, so the loop in notifyInitWsgDone walks a snapshot that concurrent register
     * and unregister calls do not disturb.
     */
    private CopyOnWriteArrayList<IInitWsgListener> mIInitWsgListeners = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        // The ":dexwelcome" process skips even super.onCreate, so sInstance stays null there.
        if (!isDexWelcomeProcess()) {
            super.onCreate();
            // Assigned before any setup, because getInstance() is called later in this method to
            // register the referrer listener.
            sInstance = this;
            AppGlobals.setContext(this);
            if (null != this) {
                AppContext.appContext = this;
            }
            if (AppInitializer.isNotMainProcess(this)) {
                // Secondary processes are matched by a substring of the process name, and any
                // other secondary process gets no further setup.
                if (AppInitializer.getProcessName(this).contains("channel")) {
                    AppInitializer.initLog();
                    AppInitializer.initWsgEncode();
                    AppInitializer.initConfig();
                    AppInitializer.initMoshi();
                    AppInitializer.registerPushEvent(this);
                    ImageHelper.createRequestConfig(getApplicationContext());
                }
            } else {
                // Crash reporting is queued first, before the logging and timing setup of the main
                // process.
                ThreadUtil.executeOn(1, new CrashReportTask());
                AppInitializer.initWsgEncode();
                RocketsServerLog.init(this);
                // Startup timing begins only after crash reporting and server logging are set up.
                StartupTimer.begin(System.currentTimeMillis());
                StartupMetrics.start();
                // Registers two lifecycle callbacks: the foreground/background tracker with its
                // handler, and the float window callbacks.
                registerActivityLifecycleCallbacks(
                        new ApplicationLifecycleListener(new ActivityLifecycleHandler(this)));
                FloatWindowManager floatWindowManager = FloatWindowManager.getInstance();
                registerActivityLifecycleCallbacks(new FloatWindowManager.WindowLifecycleCallbacks(floatWindowManager));

                FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
                RouteHelper.Navigator navigator = RouteHelper.navigator;
                Router.getInstance().register(RouteHelper.getRouteTable()).addInterceptor(new RouteInterceptor());
                ImageHelper.createRequestConfig(getApplicationContext());

                ThreadUtil.executeOn(1, new UtdidInitTask(this));
                // Turns off AssertUtil checks for the rest of the process, including the
                // event-code check in BaseFragmentActivity.
                AssertUtil.enabled = false;
                ThreadUtil.executeOn(1, new NetworkMonitorInitTask(this));

                // Initialize the Sigma db.
                DbNameProvider dbNameProvider = new DbNameProvider();
                DaoLocator daoLocator = new DaoLocator();
                // The Sigma registry and the DAO locator are both installed before the account
                // query below starts.
                DataBaseProvider.setRegistry(dbNameProvider);
                com.elrinix.biubiu.base.db.DataBaseProvider.dbMgrWrapper = daoLocator;

                AccountManager accountManager = AccountManager.getInstance();
                EmptyAccountInitCallback loginCallback = new EmptyAccountInitCallback();
                AsyTask allAccount = AccountInfoDataSourceImpl.getInstance().getAllAccount();
                // The account list loads asynchronously and its observer runs on the UI thread,
                // handing results to AccountManager with an EmptyAccountInitCallback.
                allAccount.observeOn = AsyScheduler.Thread.ui;
                allAccount.observer = new AccountManager.AccountListObserver(accountManager, loginCallback);
                allAccount.start();
                AccountProfileManager.getInstance().addListener(new UserProfileSyncListener());
                AppInitializer.initMoshi();
                AppInitializer.initConfig();
                Map<String, IReferrerEventHandler> referrerMap = new HashMap<>();
                ReferrerManager referrerManager = ReferrerManager.getInstance();
                CollectionUtil.walkMap(referrerMap, new ReferrerHandlerVisitor(referrerManager));
                // If notifyInitWsgDone has already run, the referrer listener is called at once
                // with the stored result.
                getInstance().registerInitWsgListener(new ReferrerInitListener(this));
                VideoManager.init(this);

                ProxyRegistry imageLoaderProxy = ProxyRegistry.SingletonHolder.INSTANCE;
                ImageLoaderAdapter imageLoader = new ImageLoaderAdapter();
                // Both proxies are the same singleton; a holder is created only when missing, and
                // its impl is replaced on every run.
                if (imageLoaderProxy.imageLoader == null) {
                    imageLoaderProxy.imageLoader = new ImplHolder<>();
                }
                imageLoaderProxy.imageLoader.impl = imageLoader;
                ProxyRegistry uploadProxy = ProxyRegistry.SingletonHolder.INSTANCE;
                VideoUploadStateChecker uploadManager = new VideoUploadStateChecker();
                if (uploadProxy.videoUploadManager == null) {
                    uploadProxy.videoUploadManager = new ImplHolder<>();
                }
                uploadProxy.videoUploadManager.impl = uploadManager;

                StatReporter.init();
                StatReporter.scheduleUpload(18);

                CmsRefreshScheduler cmsScheduler = CmsRefreshScheduler.getInstance();
                // The enabled flag works as a one-time guard: the CMS setup below runs only while
                // it is false and sets it true at the end.
                if (!cmsScheduler.enabled) {
                    CmsRemoteConfig.CmsConfig.ConfigBuilder builder =
                            new CmsRemoteConfig.CmsConfig.ConfigBuilder(AppGlobals.getContext(), "UCRockets");
                    // With enabled false, the fetch check below does not trigger during this
                    // setup.
                    builder.enabled = false;
                    builder.debug = !EnvConfig.isRelease();
                    CmsRemoteConfig remoteConfig = CmsRemoteConfig.getInstance();
                    // The cache directory defaults to the app's files directory and the HTTP
                    // client defaults to UrlHttpClient when the builder leaves them unset.
                    if (TextUtils.isEmpty(builder.cacheDir)) {
                        builder.cacheDir = builder.context.getFilesDir().getPath();
                    }
                    if (builder.httpClient == null) {
                        builder.httpClient = new UrlHttpClient();
                    }
                    // The config is built by hand from the builder's fields, then the storage and
                    // the "com.elrinix.xlib.cms.cms_remote_config" preferences are bound to its
                    // context.
                    CmsRemoteConfig.CmsConfig config = new CmsRemoteConfig.CmsConfig(builder.context, builder.generators,
                            builder.cacheDir, builder.retryInterval, builder.debug, builder.httpClient,
                            builder.cacheTime, builder.enabled);
                    remoteConfig.config = config;
                    remoteConfig.storage = new PrefsStorage(config.context);
                    remoteConfig.prefs = remoteConfig.config.context.getSharedPreferences(
                            "com.elrinix.xlib.cms.cms_remote_config", 0);
                    // The locally cached config is loaded on the remote config's executor, not on
                    // this thread.
                    remoteConfig.executor.execute(new LoadLocalTask(remoteConfig));
                    // Fetches only when the last fetch is older than cacheTime. A missing
                    // "fetchTimes" reads as 0, so it always counts as overdue.
                    if (remoteConfig.config.enabled
                            && System.currentTimeMillis() - remoteConfig.prefs.getLong("fetchTimes", 0L)
                            > remoteConfig.config.cacheTime) {
                        remoteConfig.refresh();
                    }
                    // Periodic refresh polling starts only when retryInterval is positive.
                    if (config.retryInterval > 0L) {
                        remoteConfig.poller = new Poller(config.context, config.retryInterval,
                                new RefreshTask(remoteConfig));
                        remoteConfig.poller.start();
                    }
                    // The scheduler's own refresh is set for 15000 ms, that is 15 seconds after
                    // startup.
                    cmsScheduler.scheduleRefresh(15000L);

                    VideoRenderingStartObserver observer = VideoRenderingStartObserver.getInstance();
                    // Reads the flag once without the lock, then checks again under the observer's
                    // lock, so the scheduler is either told now or added to the listeners; the
                    // contains check keeps it from being added twice.
                    if (cmsScheduler != null) {
                        if (observer.renderingStarted) {
                            cmsScheduler.onVideoRenderingStart();
                        } else {
                            synchronized (observer) {
                                if (observer.renderingStarted) {
                                    cmsScheduler.onVideoRenderingStart();
                                } else if (!observer.listeners.contains(cmsScheduler)) {
                                    observer.listeners.add(cmsScheduler);
                                }
                            }
                        }
                    }
                    cmsScheduler.enabled = true;
                }

                // Staggers the remaining startup work: two tasks after 1 second and the deferred
                // init after 3 seconds.
                ThreadUtil.executeDelayed(2, new WindVaneInitTask(this), 1000L);
                ThreadUtil.executeDelayed(1, new BizPreloadTask(), 1000L);
                ThreadUtil.executeDelayed(0, new DeferredInitTask(this), 3000L);
                InteractPlayManager interactPlayManager = InteractPlayManager.getInstance();
                // The interact play data is loaded through a DbTask with the manager as its
                // target.
                DbTask.create(new LoadFromDbAction(interactPlayManager)).start();
            }
        }
    }

    public static interface IInitWsgListener {
        void onInitDone(boolean success);
    }

    public void registerInitWsgListener(IInitWsgListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !mIInitWsgListeners.contains(listener)) {
            mIInitWsgListeners.add(listener);

            // A late registrant gets the stored result at once, on the calling thread.
            if (mInitWsgSuccess != null) {
                listener.onInitDone(mInitWsgSuccess);
            }
        }
    }

    public void unregisterInitWsgListener(IInitWsgListener listener) {
        if (listener != null) {
            mIInitWsgListeners.remove(listener);
        }
    }

    public void notifyInitWsgDone(boolean success) {
        // Stored before the loop, so a listener that registers during the loop, after the snapshot
        // was taken, is still called by registerInitWsgListener.
        mInitWsgSuccess = success;

        for (IInitWsgListener listener : mIInitWsgListeners) {
            listener.onInitDone(success);
        }
    }

    public boolean isWsgInitSuccess() {
        // A result that is not yet known counts as failure.
        return mInitWsgSuccess != null && mInitWsgSuccess;
    }

    private boolean isDexWelcomeProcess() {
        // Returns true only when multidex is required and the process name equals the package name
        // plus ":dexwelcome"; a null name counts as not the welcome process.
        if (MultiDexChecker.isRequired()) {
            boolean mainProcess = true;
            String packageName = getPackageName();
            String processName = MultiDexManager.getProcessName(this, android.os.Process.myPid());
            String welcomeProcess = packageName + ":dexwelcome";
            if (processName != null && processName.equals(welcomeProcess)) {
                mainProcess = false;
            }
            return !mainProcess;
        }
        return false;
    }

    private static RocketApplication sInstance;


    public static RocketApplication getInstance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (MultiDexChecker.isRequired()) {
            MultiDexManager.MultiDexCallback callback = new MultiDexSetup.DexInstallCallback(base);
            if (MultiDexChecker.isRequired()) {
                MultiDexManager.callback = callback;
                if (callback.shouldInstallDex()) {
                    try {
                        // Bytecode verification is turned off only when the runtime is not ART,
                        // and any failure is printed so that startup continues.
                        boolean isArt = MultiDexManager.ArtVmChecker.hasArt;
                        Log.wtf("MultiDex", "start disable verify! is art = " + isArt);
                        if (!isArt) {
                            AndroidRuntime runtime = AndroidRuntime.getInstance();
                            runtime.init(base);
                            runtime.setVerificationEnabled(false);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    String packageName = base.getPackageName();
                    String processName = MultiDexManager.getProcessName(base, android.os.Process.myPid());
                    // On a first or replacing install in the main process, it writes a marker
                    // file, opens LoadDexesActivity, waits for dex installation, schedules an exit
                    // and returns early.
                    if (processName != null && processName.equals(packageName)
                            && MultiDexManager.isFirstOrReplaceInstall(base)) {
                        Log.wtf("", "first install");
                        MultiDexManager.exitPending = true;
                        // The marker "multidex_check.mc" lives in the app's data directory and is
                        // created only if it is missing.
                        File checkFile = new File(base.getApplicationInfo().dataDir + File.separatorChar
                                + "multidex_check.mc");
                        if (!checkFile.exists()) {
                            try {
                                checkFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        Intent intent = new Intent(base, LoadDexesActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        base.startActivity(intent);
                        MultiDexManager.callback.onFirstOrReplaceInstall();
                        // wait for the dex installation, at most 20 seconds
                        long startTime = SystemClock.elapsedRealtime();
                        // Polls every 50 ms until installation ends or 20000 ms have passed, so
                        // the loop runs about 400 times at most.
                        while (MultiDexManager.isDexInstalling(base)) {
                            try {
                                Thread.sleep(50L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (SystemClock.elapsedRealtime() - startTime > 20000L) {
                                break;
                            }
                        }
                        // The installing flag is cleared even when the wait ended through the
                        // timeout.
                        MultiDexManager.setDexInstalling(base, false);
                        // The exit broadcast is posted 1 second later, and the return skips all
                        // remaining setup in this call.
                        new Handler().postDelayed(new ExitBroadcastSender(base), 1000L);
                        return;
                    }
                    // Any named process other than ":dexwelcome" may show a low-space dialog and
                    // then clears the installing flag; the welcome process itself runs the
                    // reinstall on a max-priority thread, and a null process name does neither.
                    if (processName != null && !processName.equals(packageName + ":dexwelcome")) {
                        // The low-space dialog appears only in the main process, while
                        // check_space_count is at most 3 and free space is below the callback's
                        // minimum.
                        if (processName.equals(packageName) && MultiDexChecker.isRequired()
                                && SharedPreferencesManager.getSharedPreferences(base, "multidex_info")
                                        .getInt("check_space_count", 0) <= 3
                                && MultiDexManager.getFreeSpaceMb()
                                        < MultiDexManager.callback.getMinRomSizeWhenShowNoSpaceTips()) {
                            Intent intent = new Intent(base, LoadDexesDialogActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("check_no_space", true);
                            base.startActivity(intent);
                        }
                        MultiDexManager.setDexInstalling(base, false);
                    } else {
                        Thread thread = new Thread(new ReinstallRunnable(base));
                        thread.setPriority(Thread.MAX_PRIORITY);
                        thread.start();
                    }
                }
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Secondary processes return before super.onTrimMemory is called.
        if (AppInitializer.isNotMainProcess(this)) {
            return;
        }

        super.onTrimMemory(level);
        switch (level) {
            // These three levels clear the image memory cache completely.
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                ImageHelper.clearMemory();
                break;
            default:
                // Other levels above RUNNING_MODERATE trim through the image loader and run
                // finalization. Example: RUNNING_LOW (10) trims, while RUNNING_MODERATE (5) does
                // nothing.
                if (level > ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
                    // The trim is skipped while ImageManager has no context.
                    if (ImageManager.InstanceHolder.getInstance().context != null) {
                        ImageManager.InstanceHolder.getInstance().imageLoader.trimMemory(
                                ImageManager.InstanceHolder.getInstance().context, level);
                    }
                    Runtime.getRuntime().runFinalization();
                }
                break;
        }
    }
}
