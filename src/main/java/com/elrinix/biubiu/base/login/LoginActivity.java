/*
 * Shows a login screen with two third-party sign-in buttons and a cancel button, reports each tap
 * and each login outcome as an operation stat, and returns a result to the caller when login
 * succeeds. onCreate reads the caller's "spm" extra before building the views, and
 * productSpmByAction later builds stat keys from its first two dot-separated segments.
 * loginByThirdPlatform shows a loading dialog, then either re-checks an existing successful
 * session or starts a fresh login through the AccountManager singleton. Every outcome arrives in
 * one callback, which dismisses the dialog. onActivityResult hands activity results to the login
 * platform currently recorded on the open-login manager.
 */
package com.elrinix.biubiu.base.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.dialog.LoadingDialog;
import com.elrinix.biubiu.base.ui.StatusBarHelper;
import com.elrinix.biubiu.base.log.RocketsServerLog;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.base.login.interf.ILoginCallback;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.common.util.os.PackageUtil;
import com.elrinix.xlib.openlogin.core.OpenLoginManager;
import com.elrinix.xlib.openlogin.util.TextUtil;
import com.elrinix.xlib.openlogin.thirdplatform.login.PlatformManager;
import com.uc.base.router.annotation.RouteHostNode;

import java.util.HashMap;

/**
 * Login main activity
 *
 */

@RouteHostNode(host = "login_main")
public class LoginActivity extends AppCompatActivity {

     public static final int REQUEST_CODE_LOGIN_TO_OPEN_MSG = 0x0b;

    public static final int RTQUEST_CODE_CLOSE_DRAWAER = 0x0c;

    /**
     * Boolean extra key on the result intent written by finishLogin; every call site here passes
     * true.
     */
    public static final String IS_SUCCESS = "isSuccess";

    private TextView mFbLoginBtn;
    private TextView mGoogleLoginBtn;
    private TextView mLoginBottomTipTv;

    /**
     * Raw "spm" value from the router extras bundle; it stays null when the bundle or key is
     * absent, and then every stat call sends an empty spm string.
     */
    public String mSpmFrom;

    /**
     * Action selectors for productSpmByAction; each one maps to a fixed suffix appended after the
     * first two spm segments.
     */
    private final int LOGIN_STAT_TYPE_FB_CLICK = 0;
    private final int LOGIN_STAT_TYPE_GOOGLE_CLICK = 1;
    private final int LOGIN_STAT_TYPE_CANCEL_CLICK = 2;
    private final int LOGIN_STAT_TYPE_LOGIN_FINISH = 3;

    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    public static final String GOOGLE_PLAY_STORE_PACKAGE = "com.android.vending";
    /**
     * Non-null only while a login is in flight; set in loginByThirdPlatform and cleared either by
     * the login callback or by a back press.
     */
    private LoadingDialog mRocketProgressDialog = null;

    /**
     * Character offsets into the login_bottom_tips string, used as span bounds in initView (first
     * pair for the privacy policy link, second for the user agreement); they must match that
     * string in every locale, and setSpan throws if the string is shorter than an end offset.
     */
    private static final int START_INDEX_1 = 26;
    private static final int END_INDEX_1 = 40;
    private static final int START_INDEX_2 = 45;
    private static final int END_INDEX_2 = 57;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, as does handleIntent, so mSpmFrom is set before any click
        // handler can report a stat.
        StatusBarHelper.setColor(this, getResources().getColor(R.color.default_background));
        handleIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main_activity);
        mFbLoginBtn = (TextView) findViewById(R.id.fb_login);
        mFbLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is reported before the login starts; this button passes platform id 0
                // and the Google button passes 1.
                StatReporter.reportOperation("105", productSpmByAction(LOGIN_STAT_TYPE_FB_CLICK), null);
                loginByThirdPlatform(0);
            }
        });

        mGoogleLoginBtn = (TextView) findViewById(R.id.google_login);
        mGoogleLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatReporter.reportOperation("105", productSpmByAction(LOGIN_STAT_TYPE_GOOGLE_CLICK), null);
                // Unless both Play packages are installed, no login is started and only a toast is
                // shown.
                if (checkGoogleLogin()) {
                    loginByThirdPlatform(1);
                } else {
                    ToastDispatcher.showLong(LoginActivity.this, getResources().getString(R.string.no_google_service_tips));
                }
            }
        });

        findViewById(R.id.login_cancle_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatReporter.reportOperation("105", productSpmByAction(LOGIN_STAT_TYPE_CANCEL_CLICK), null);
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
                finish();
            }
        });

        mLoginBottomTipTv = (TextView) findViewById(R.id.login_bottom_tips);

        initView();

    }

    private void handleIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("router_extra");
        if (bundle != null) {
            //use for stat
            mSpmFrom = bundle.getString("spm");
        }
    }

    /**
     * Appends an action suffix to the prefix from getLastPageSpm and returns an empty string when
     * no prefix could be built; an unknown action yields just the prefix ending in a dot. Example:
     * spm "a.b.c" with LOGIN_STAT_TYPE_GOOGLE_CLICK gives "a.b.login_clk.google".
     */
    private String productSpmByAction(int action) {
        StringBuilder lastSbPageSpm = getLastPageSpm();
        if (lastSbPageSpm == null) return "";
        switch (action) {
            case LOGIN_STAT_TYPE_FB_CLICK:
                lastSbPageSpm.append("login_clk.facebook");
                break;
            case LOGIN_STAT_TYPE_GOOGLE_CLICK:
                lastSbPageSpm.append("login_clk.google");
                break;
            case LOGIN_STAT_TYPE_CANCEL_CLICK:
                lastSbPageSpm.append("login_clk.cancle");
                break;
            case LOGIN_STAT_TYPE_LOGIN_FINISH:
                lastSbPageSpm.append("login_result.time");
                break;
            default:
                break;
        }
        return lastSbPageSpm.toString();
    }

    /**
     * Returns a new builder on each call, since callers append to it, holding the first two
     * dot-separated segments of mSpmFrom, each followed by a dot: "home.feed.x" gives
     * "home.feed.". A value with only one segment throws inside the try and yields null, as does
     * an empty or null value.
     */
    private StringBuilder getLastPageSpm() {
        try {
            if (TextUtil.isNotEmpty(mSpmFrom)) {
                String[] spmArray = mSpmFrom.split("\\.");
                StringBuilder lastSb = new StringBuilder();
                lastSb.append(spmArray[0]).append(".").append(spmArray[1]).append(".");
                return lastSb;
            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * Makes two ranges of the bottom tip text into links that open web pages through the router;
     * without LinkMovementMethod the spans would never receive taps.
     */
    private void initView() {
        String loginBottomTips = getString(R.string.login_bottom_tips);
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                RocketsRouter.openUrl("common_web?path=user_agree");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the link colour and turns off the underline that the base ClickableSpan
                // applies.
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.constant_gray75));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                RocketsRouter.openUrl("common_web?path=privacy_policy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.constant_gray75));
                ds.setUnderlineText(false);
            }
        };
        SpannableString sps = new SpannableString(loginBottomTips);

        //set click
        sps.setSpan(privacyPolicySpan, START_INDEX_1, END_INDEX_1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sps.setSpan(userAgreementSpan, START_INDEX_2, END_INDEX_2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        mLoginBottomTipTv.setText(sps);
        mLoginBottomTipTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * loginStartTime is captured by the callback, so login_tm is the elapsed milliseconds cast to
     * int; for example, a start of 1000 and an end of 3500 give "2500".
     */
    private void loginByThirdPlatform(int platformId) {
        final long loginStartTime = System.currentTimeMillis();
        //show progress dialog
        mRocketProgressDialog = new LoadingDialog(this);
        mRocketProgressDialog.setMessage(getResources().getString(R.string.dialog_progress_loading));//loading...
        mRocketProgressDialog.show();

        RocketsServerLog.info(LoginActivity.class.getName(), "Start Login");
        AccountManager accountManager = AccountManager.getInstance();
        ILoginCallback loginCallback = new ILoginCallback() {
            @Override
            public void onLoginResult(int platformId, int result, AccountEntity info) {
                // Dismissal runs first for every result. After a failure, cancel or expiry the
                // activity stays open, so the user can try again.
                if (mRocketProgressDialog != null && mRocketProgressDialog.isShowing()) {
                    mRocketProgressDialog.dismiss();
                    mRocketProgressDialog = null;
                }
                RocketsServerLog.info(LoginActivity.class.getName(), String.format("Login end, platform id is %d,result is %d", platformId, result));
                final long loginEndTime = System.currentTimeMillis();
                // stat
                HashMap<String, String> statParams = new HashMap<String, String>();
                statParams.put("login_tm", String.valueOf((int) (loginEndTime - loginStartTime)));
                // The platform id reported here is the one the callback receives, not the button's
                // argument.
                statParams.put("login_type", String.valueOf(platformId));
                // Only the already-logged-in and success branches finish the activity. The success
                // branch also needs non-null info; otherwise nothing is reported and the screen
                // stays open.
                if (result == AccountManager.LOGIN_ALREADY_LOGGED_IN) {
                    //already logged in
                    ToastDispatcher.showLong(LoginActivity.this, getResources().getString(R.string.login_complete));
                    info.toString();
                    finishLogin(true);
                } else if (result == AccountManager.LOGIN_SUCCESS) {
                    //stat
                    if (info != null) {
                        statParams.put("login_state", "success");
                        statParams.put("login_tm_ucserver", String.valueOf(AccountManager.getInstance().getLoginPlatformId()));
                        StatReporter.reportOperation("105", productSpmByAction(LOGIN_STAT_TYPE_LOGIN_FINISH), statParams);
                        info.toString();
                        ToastDispatcher.showLong(LoginActivity.this, getResources().getString(R.string.login_complete));
                        finishLogin(true);
                    }
                } else if (result == AccountManager.LOGIN_FAILED) {
                    statParams.put("login_state", "failed");
                    StatReporter.reportOperation("105", productSpmByAction(LOGIN_STAT_TYPE_LOGIN_FINISH), statParams);
                    ToastDispatcher.showLong(LoginActivity.this, getResources().getString(R.string.login_fail_toast));
                } else if (result == AccountManager.LOGIN_CANCELLED) {
                    statParams.put("login_state", "cancel");
                    StatReporter.reportOperation("105", productSpmByAction(LOGIN_STAT_TYPE_LOGIN_FINISH), statParams);
                } else if (result == AccountManager.LOGIN_NOT_LOGGED_IN) {
                    ToastDispatcher.showLong(LoginActivity.this, getResources().getString(R.string.login_has_expired));
                }
            }
        };


        // A current account whose status is LOGIN_SUCCESS is re-checked through checkLoginStatus
        // instead of logging in again. Otherwise the login service is initialised before
        // openLoginManager is used, and the wrapper callback carries the platform id through to
        // loginCallback.
        AccountEntity account = accountManager.getCurrentAccount();
        if (account != null && account.getLoginStatus() == AccountManager.LOGIN_SUCCESS) {
            //already logged in
            accountManager.checkLoginStatus(platformId, this, loginCallback);
        } else {
            accountManager.initLoginService();
            accountManager.openLoginManager.login(this, platformId, accountManager.new AccountManageLoginCallback(loginCallback, platformId));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 第三方平台交互数据
        super.onActivityResult(requestCode, resultCode, data);
        AccountManager accountManager = AccountManager.getInstance();
        // openLoginManager is initialised on demand so that its loginPlatform can be read below.
        if (accountManager.openLoginManager == null) {
            accountManager.initLoginService();
        }
        OpenLoginManager openLoginManager = accountManager.openLoginManager;
        // The result is forwarded only when a login platform is recorded and its PlatformManager
        // holds a platform; otherwise it is dropped. The SparseArray keys and the command number
        // passed to processCommand must match what the platform reads.
        if (openLoginManager.loginPlatform != null) {
            // hand the request code, result code and intent to the platform
            SparseArray<Object> params = new SparseArray<>();
            params.put(1, requestCode);
            params.put(0, resultCode);
            params.put(27, data);
            PlatformManager platformManager = PlatformManager.getInstance(openLoginManager.loginPlatform);
            if (platformManager.platform != null) {
                platformManager.platform.processCommand(this, 1, params, null);
            }
        }
    }

    /**
     * Hands RESULT_OK with the IS_SUCCESS extra back to the caller, then closes the screen.
     */
    private void finishLogin(boolean isSuccess) {
        Intent intent = new Intent();
        intent.putExtra(IS_SUCCESS, isSuccess);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Google login is allowed only when both the Play Store and Play services packages are
     * installed.
     */
    private boolean checkGoogleLogin() {
        if (PackageUtil.getInstance().isInstalled(GOOGLE_PLAY_STORE_PACKAGE) && PackageUtil.getInstance().isInstalled(GOOGLE_PLAY_SERVICES_PACKAGE)) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; the dialog is then dismissed and
        // cleared, so a later callback skips its own dismissal.
        super.onBackPressed();
        if (mRocketProgressDialog != null && mRocketProgressDialog.isShowing()) {
            mRocketProgressDialog.dismiss();
            mRocketProgressDialog = null;
        }
    }
}
