/*
 * Start screen that preloads home feed data and then opens the homepage. On create it starts
 * loading the tab cache and pre-inflates four video cards. It starts the first feed load either at
 * once or once a pending init reports success, and a 3 s timeout message opens the homepage
 * whatever the load state. The result listener and the timeout both call navigateHome, whose
 * leaving flag makes the move happen once and passes whether the homepage should refresh itself.
 */
package com.elrinix.biubiu.features.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.RocketApplication;
import com.elrinix.biubiu.StartupMetrics;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.performance.DeviceLevel;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.features.base.card.CardDataSourceManager;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.datasource.Aspect;
import com.elrinix.biubiu.features.base.card.datasource.TabCache;
import com.elrinix.biubiu.features.base.card.datasource.CardDataSourceImpl.LoadRequest;

import java.util.HashMap;

public class SplashActivity extends Activity {
    private StartUpDataModel dataModel;

    /**
     * True until a start-up load starts or succeeds, and set back to true on failure; handed to
     * the homepage as need_auto_refresh.
     */
    boolean needAutoRefresh = true;
    /* 是否已离开（跳转或销毁） */
    boolean leaving = false;

    /* 负责页面跳转的Handler */
    Handler timeoutHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    navigateHome();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    private void navigateHome() {
        //防止重复跳转
        if (!leaving) {
            leaving = true;
            // Drops the queued timeout so it cannot fire after a result has already moved on.
            cancelTimeout();
            Intent intent = new Intent(this, HomePageActivity.class);
            intent.putExtra("need_auto_refresh", needAutoRefresh);
            startActivity(intent);
            finish();
            // Low-end devices keep the default transition.
            if (!DeviceLevel.isLowEnd()) {
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
            StartupMetrics.markTime("splash_go_home");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGlobals.setEntry("desk");
        StartupMetrics.markTime("splash_create");

        TabCache tabCache = TabCache.getInstance();
        // Tab cache loading is queued on the cache's own handler instead of running inline in
        // onCreate.
        tabCache.handler.post(new TabCache.LoadCacheTask(tabCache));

        boolean wsgInitSuccess = RocketApplication.getInstance().isWsgInitSuccess();
        if (wsgInitSuccess) {
            loadStartUpData();
        } else {
            // Waits for the init result. Success starts the load on the UI thread; failure opens
            // the homepage at once with auto refresh, unless the activity is already leaving.
            RocketApplication.IInitWsgListener listener = new RocketApplication.IInitWsgListener() {
                @Override
                public void onInitDone(boolean success) {
                    // Removed first so the listener acts only once.
                    RocketApplication.getInstance().unregisterInitWsgListener(this);
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadStartUpData();
                            }
                        });

                    } else if (!leaving) {
                        needAutoRefresh = true;
                        // elapsed is fixed at 0, so the immediate-send branch is the one taken.
                        long elapsed = 0;
                        if (elapsed == 0) {
                            timeoutHandler.sendEmptyMessage(1);
                        } else {
                            timeoutHandler.sendEmptyMessageDelayed(1, elapsed);
                        }
                    }
                }
            };
            RocketApplication.getInstance().registerInitWsgListener(listener);
        }

        // Upper bound on the splash: after 3000 ms the homepage opens even if the load or init has
        // not finished.
        timeoutHandler.sendEmptyMessageDelayed(1, 3000L);

        NewVideoCardCache cardCache = NewVideoCardCache.getInstance();
        for (int i = 0; i < 4; i++) {
            cardCache.inflateCard();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("spm", "biu.start.0.0");
        StatReporter.uploadLogServer("108", "2001", params);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Obtains the home tab data source. With none available, the fail path opens the homepage
     * right away with auto refresh. Otherwise it marks the start, issues a PRE load tagged
     * start_up_load, and the callback reports back through resultListener.
     */
    final void loadStartUpData() {
        dataModel = new StartUpDataModel();
        dataModel.resultListener = new StartUpDataModel.ResultListener() {
            @Override public void onStart() {
                needAutoRefresh = false;
            }

            @Override public void onFail() {
                needAutoRefresh = true;
                navigateHome();
            }

            @Override public void onSuccess() {
                needAutoRefresh = false;
                navigateHome();
            }
        };
        StartUpDataModel model = dataModel;
        model.dataSource = CardDataSourceManager.getInstance().obtainDataSource(CardDataSourceType.HOME_TAB_BIU, null, true);
        if (model.dataSource != null) {
            model.loadCallback = new StartUpDataModel.StartUpLoadCallback(model);
            if (model.resultListener != null) {
                model.resultListener.onStart();
            }
            StartupMetrics.markTime("biu_first_load_start");
            LoadRequest request = new LoadRequest(Aspect.PRE);
            request.source = "start_up_load";
            model.dataSource.loadData(request, model.loadCallback);
        } else if (model.resultListener != null) {
            model.resultListener.onFail();
        }
    }

    @Override public void finish() {
        super.finish();
    }

    /* 取消跳转消息 */
    private void cancelTimeout() {
        timeoutHandler.removeMessages(1);
    }

    /**
     * Marking leaving and clearing the listener means a load that completes later finds no
     * listener and does not start the homepage.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        leaving = true;
        cancelTimeout();
        if (dataModel != null) {
            StartUpDataModel model = dataModel;
            model.resultListener = null;
            model.loadCallback = null;
        }
    }
}
