/*
 * The settings screen. onCreate builds a toolbar, a clear-cache row, a logout row, a version label
 * and two policy links. The cache size is computed through ThreadUtil by updateCountView, and
 * mIsCacheCalculated keeps the clear action disabled until that finishes. Clearing shows a loading
 * dialog, clears the image cache and later shows "0M". Logging out goes through AccountManager and
 * then routes to the homepage. Tapping the version label three times shows a debug row that
 * switches the environment mode in shared preferences and offers a restart. Runnables kept in
 * fields are cancelled in onDestroy.
 */
package com.elrinix.biubiu.features.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinix.biubiu.BaseFragmentActivity;
import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.EnvConfig;
import com.elrinix.biubiu.base.dialog.LoadingDialog;
import com.elrinix.biubiu.base.image.CacheManager;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.base.login.interf.ILogoutCallback;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.CrashReporter;
import com.elrinix.biubiu.features.post.view.ThrottledClickListener;
import com.elrinix.biubiu.media.video.utils.DensityUtil;
import com.elrinix.biubiu.ugc.UgcUploadQueueManager;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.view.ViewHitUtil;
import com.elrinix.common.util.net.URLUtil;
import com.uc.base.router.annotation.RouteHostNode;

import java.util.HashMap;
import java.util.Map;

@RouteHostNode(host = "profile_setting")
public class ProfileSettingActivity extends BaseFragmentActivity {

    /**
     * Counts taps on the version label; setDebug runs only when the count reaches exactly 3, so a
     * fourth tap does not run it again.
     */
    private int mJustForDebug = 0;
    /**
     * Stays false until the background size calculation finishes; until then a tap on clear cache
     * only shows the calculating toast.
     */
    private boolean mIsCacheCalculated;
    private TextView mPrivacyPolicyView;
    private TextView mTermsOfUseView;
    /**
     * The size string computed last. It is sent with the clear-cache stat and then set to null, so
     * another clear without a new calculation reports nothing.
     */
    private String mCacheSizeEstimated;
    private LoadingDialog mProgressDialog;
    /**
     * Kept so onDestroy can cancel the pending text update.
     */
    private Runnable mUpdateCountTextRunnable;
    /**
     * Kept so onDestroy can cancel the pending "0M" update and the dialog dismissal.
     */
    private Runnable mUpdateCountZeroRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the setup calls, because they all look up views in this layout.
        setContentView(R.layout.activity_profile_setting);
        setupToolBar();
        setupSettings();
        setupPrivacyPolicy();
        setupTermsOfUse();
    }

    @Override
    public String getCurrentSpm() {
        // Also used as the route source when logout opens the homepage.
        return "biu.setting.0.0";
    }

    @Override
    protected String getEvct() {
        return "105";
    }

    /**
     * pageview stat param
     *
     * @return map
     */
    @Override
    protected Map<String, String> getPvStatParam() {
        // No extra parameters are added to the page-view stat.
        return null;
    }

    /**
     * if this activity need pageview stat
     *
     * @return bool
     */
    @Override
    protected boolean needStatPageVisit() {
        return true;
    }

    private void setupToolBar() {
        ImageView backView = (ImageView) findViewById(R.id.title_bar_left);
        backView.setImageDrawable(getResources().getDrawable(R.drawable.default_back));
        backView.setColorFilter(getResources().getColor(R.color.constant_gray));
        TextView titleView = (TextView) findViewById(R.id.title_bar_center);
        titleView.setTextColor(getResources().getColor(R.color.constant_gray));
        titleView.setText(R.string.title_setting);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupSettings() {
        setupClearCache();
        setupLogout();
        setupVersion();
    }

    private void setupClearCache() {
        // Reset on each setup, so the clear action waits for the calculation started at the end of
        // this method.
        mIsCacheCalculated = false;
        LinearLayout clearCache = (LinearLayout) findViewById(R.id.setting_clear_cache);
        clearCache.setOnClickListener(new ThrottledClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!mIsCacheCalculated) {
                    ToastDispatcher.showShort(
                        getApplicationContext(),
                        getResources().getString(R.string.calculating)
                    );
                } else {
                    // Reports the stat before clearing, so the size sent is the size from before
                    // the clear.
                    statClearCache();
                    showLoadingDialog(getResources().getText(R.string.clear_cache).toString());
                    ImageHelper.clearCache();
                    mUpdateCountZeroRunnable = new ThreadUtil.ScheduledTask() {
                        @Override
                        public final void run() {
                            updateCountView("0M");
                            hideLoadingDialog();
                        }
                    };
                    // After 500 ms the count reads "0M" and the dialog is dismissed, so the dialog
                    // stays up at least that long.
                    ThreadUtil.schedule(2, mUpdateCountZeroRunnable, 500L);
                }
            }
        }));
        // A null count starts the size calculation and shows the calculating text for now.
        updateCountView(null);
    }

    private void statClearCache() {
        // Sends nothing when no size has been computed or the size was already reported.
        if (!TextUtils.isEmpty(mCacheSizeEstimated)) {
            Map<String, String> params = new HashMap<>();
            params.put("cache", mCacheSizeEstimated);
            mCacheSizeEstimated = null;
            StatReporter.reportWithSpmClick(getEvct(), "biu.setting.list.clearcache", null, params);
        }
    }

    private void updateCountView(final String count) {
        final TextView countView = (TextView) findViewById(R.id.count_clear_cache);
        // The placeholder text is set at once on the calling thread, while the real value comes
        // from the task below.
        if (TextUtils.isEmpty(count)) {
            countView.setText(getResources().getText(R.string.calculating));
        }
        ThreadUtil.execute(new ThreadUtil.ScheduledTask() {
            @Override
            public final void run() {
                long delay = 0;
                String finalCount = count;
                if (TextUtils.isEmpty(count)) {
                    // The size is stored before the flag is set, so a clear tap that sees the flag
                    // also finds a size to report.
                    mCacheSizeEstimated = new CacheManager().getCacheSize(AppGlobals.getContext());
                    finalCount = mCacheSizeEstimated;
                    mIsCacheCalculated = true;
                    // For example, a null count shows the computed size after 800 ms, while "0M"
                    // is shown with no delay.
                    delay = 800L;
                }
                final String text = finalCount;
                // The field holds only the latest runnable, which is the one onDestroy cancels.
                mUpdateCountTextRunnable = new ThreadUtil.ScheduledTask() {
                    @Override
                    public final void run() {
                        countView.setText(text);
                    }
                };
                ThreadUtil.schedule(2, mUpdateCountTextRunnable, delay);
            }
        });
    }

    private void setupLogout() {
        final LinearLayout logout = (LinearLayout) findViewById(R.id.setting_logout);
        boolean isLogined = AccountManager.getInstance().isLogined();
        // A logged-out user never sees the row, and no listener is attached to it.
        if (!isLogined) {
            logout.setVisibility(View.GONE);
        } else {
            logout.setOnClickListener(new ThrottledClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Logout is refused with a toast while the upload queue reports busy.
                    if (UgcUploadQueueManager.getInstance().isBusy()) {
                        ToastDispatcher.showShort(
                            ProfileSettingActivity.this,
                            getResources().getString(R.string.ugc_hint_for_uploading_log_out)
                        );
                    } else {
                        statLogout();
                        logout();
                    }
                }
            }));
        }
    }

    private void statLogout() {
        StatReporter.reportWithSpm(
            getEvct(),
            "biu.home.0.0",
            "biu.setting.list.logout",
            null
        );
    }

    private void logout() {
        AccountManager.getInstance().logout(new ILogoutCallback() {
            @Override
            public final void onLogoutResult(int platformId, int checkedStatus, AccountEntity entity) {
                // Both a partial and a full logout route to the homepage with closeDrawaer set to
                // true; other statuses stay on this screen.
                if (checkedStatus == AccountManager.LOGOUT_PARTIAL
                    || checkedStatus == AccountManager.LOGOUT_SUCCESS) {
                    String url = URLUtil.buildUrl("homepage", "closeDrawaer", "true");
                    RocketsRouter.openUrlFrom(ProfileSettingActivity.this.getCurrentSpm(), url);
                }
            }
        });
    }

    private void setDebug() {
        // Shown only after the version label has been tapped three times; it displays the current
        // environment mode.
        final LinearLayout debug = (LinearLayout) findViewById(R.id.setting_debug);
        debug.setVisibility(View.VISIBLE);
        final TextView serverText = (TextView) findViewById(R.id.debug_server);
        serverText.setText("Server environment(" + EnvConfig.getEnvMode() + ")");
        debug.setOnClickListener(new ThrottledClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Writes the opposite mode: "develop" when EnvConfig reports release, otherwise
                // "release", under key "env_mode" in the "env_develop" preferences.
                if (EnvConfig.isRelease()) {
                    AppGlobals.getContext().getSharedPreferences("env_develop", Context.MODE_PRIVATE)
                        .edit()
                        .putString("env_mode", "develop")
                        .apply();
                } else {
                    AppGlobals.getContext().getSharedPreferences("env_develop", Context.MODE_PRIVATE)
                        .edit()
                        .putString("env_mode", "release")
                        .apply();
                }
                // The label and the toast show whatever EnvConfig reports after the write.
                String envMode = EnvConfig.getEnvMode();
                serverText.setText("Server environment(" + envMode + ")");
                ToastDispatcher.showLong(ProfileSettingActivity.this, "切换" + envMode + "环境成功");
                showRestartDlg();
            }
        }));
    }

    private void showRestartDlg() {
        new AlertDialog.Builder(this)
            .setTitle("退出&重启确认")
            .setIcon(R.drawable.icon_confirm)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Logs out first if a user is logged in, then notifies the crash reporter
                    // before the process exits.
                    if (AccountManager.getInstance().isLogined()) {
                        logout();
                    }
                    CrashReporter.SingletonHolder.getInstance().notifyExit();
                    // System.exit runs 100 ms later, after the notification and the logout call
                    // have been made.
                    ThreadUtil.schedule(2, new Runnable() {
                        @Override
                        public final void run() {
                            System.exit(0);
                        }
                    }, 100L);
                }
            })
            .setMessage("重启才能生效，立即重启？")
            .create()
            .show();
    }

    private void setupVersion() {
        TextView version = (TextView) findViewById(R.id.setting_version);
        version.setText("v1.14.0.39");
        version.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                mJustForDebug++;
                // Equality instead of >= keeps setDebug from adding another listener on later
                // taps.
                if (mJustForDebug == 3) {
                    setDebug();
                }
            }
        });
    }

    private void setupPrivacyPolicy() {
        mPrivacyPolicyView = (TextView) findViewById(R.id.privacy_policy);
        mPrivacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Routes only when the click comes from this exact view.
                if (v == mPrivacyPolicyView) {
                    RocketsRouter.openUrl("common_web?path=privacy_policy");
                }
            }
        });
        // Enlarges the touch area by 0, 4, 0 and 25 dp, converted to pixels, in the side order
        // expandHitArea takes.
        ViewHitUtil.expandHitArea(mPrivacyPolicyView,
            DensityUtil.dpToPx(getApplicationContext(), 0.0F),
            DensityUtil.dpToPx(getApplicationContext(), 4.0F),
            DensityUtil.dpToPx(getApplicationContext(), 0.0F),
            DensityUtil.dpToPx(getApplicationContext(), 25.0F));
    }

    private void setupTermsOfUse() {
        mTermsOfUseView = (TextView) findViewById(R.id.terms_of_use);
        mTermsOfUseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Routes only when the click comes from this exact view.
                if (v == mTermsOfUseView) {
                    RocketsRouter.openUrl("common_web?path=user_agree");
                }
            }
        });
        // Same hit-area margins as the privacy link, so both links react alike.
        ViewHitUtil.expandHitArea(mTermsOfUseView,
            DensityUtil.dpToPx(getApplicationContext(), 0.0F),
            DensityUtil.dpToPx(getApplicationContext(), 4.0F),
            DensityUtil.dpToPx(getApplicationContext(), 0.0F),
            DensityUtil.dpToPx(getApplicationContext(), 25.0F));
    }

    private void showLoadingDialog(String msg) {
        // The dialog is created once and then reused for each clear.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    private void hideLoadingDialog() {
        // Does nothing if the dialog was never shown.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending updates so they don't set text or dismiss a dialog on a destroyed
        // activity.
        if (mUpdateCountTextRunnable != null) {
            ThreadUtil.cancel(mUpdateCountTextRunnable);
            mUpdateCountTextRunnable = null;
        }
        if (mUpdateCountZeroRunnable != null) {
            ThreadUtil.cancel(mUpdateCountZeroRunnable);
            mUpdateCountZeroRunnable = null;
        }
    }
}
