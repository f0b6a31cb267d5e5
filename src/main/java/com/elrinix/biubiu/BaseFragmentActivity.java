/*
 * Base activity that locks portrait orientation, colors the status bar and reports a page visit
 * with a source page id (spm) on every resume. getSpmFrom picks the source spm from the launching
 * intent's router extras, or derives it from the previous page's spm in
 * StaticStringHolder.lastPageSpm. onResume then overwrites lastPageSpm with this page's spm, so
 * the call order inside onResume matters. It also forwards runtime permission results and resumes
 * to the PermissionManager state machine, and starts uploads on a worker thread on pause and
 * destroy. Subclasses supply the page spm, event code, report flag and extra parameters.
 */
package com.elrinix.biubiu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.ui.StatusBarHelper;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.permission.PermissionManager;
import com.elrinix.xlib.permission.common.PermType;
import com.elrinix.xlib.permission.state.PermissionStates;
import com.elrinix.xlib.permission.statemachine.StateMachine;
import com.elrinix.xlib.permission.version.SdkVersion;
import com.uc.base.wa.WaEntry;

import java.util.Map;

public abstract class BaseFragmentActivity extends AppCompatActivity {

    protected String mSpmFrom;
    /**
     * Set in onPause and cleared by the next getSpmFrom or by onNewIntent, so it tells a plain
     * return to this page apart from a fresh launch.
     */
    private boolean isPause;
    /**
     * The latest intent delivered to onNewIntent; it is used instead of getIntent(), which still
     * returns the launch intent.
     */
    private Intent mNewIntent;
    /**
     * Returns the spm of the current page.
     */
    protected abstract String getCurrentSpm();

    /**
     * Returns the event code of the base activity.
     */
    protected abstract String getEvct();

    /**
     * return whether the base activity need to stat page visit
     */
    protected abstract boolean needStatPageVisit();

    /**
     * Return other data that the base activity need to stat.
     */
    protected abstract Map<String, String> getPvStatParam();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarHelper.setColor(this, getResources().getColor(R.color.default_background));
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public String getExistSpmFrom(){
        return mSpmFrom;
    }

    private void getSpmFrom() {
        String spmFrom = "";
        // A resume after a pause with no new intent ignores the intent extras, so the spm is
        // derived from the previous page below.
        if (isPause) {
            isPause = false;
        } else {
            Intent intent = mNewIntent != null ? mNewIntent : getIntent();

            Bundle bundle = intent.getBundleExtra("router_extra");
            if (bundle != null) {
                spmFrom = bundle.getString("spm");
            }
        }


        if (StringUtil.isEmpty(spmFrom)) {
            // lastPageSpm still holds the previous page here, because onResume overwrites it only
            // after this method returns.
            spmFrom = StringUtil.isEqual(StaticStringHolder.lastPageSpm, getCurrentSpm()) ?
                    "biu.outside.desk.switch" : getLastPageBackSpm();

            // Reached when getLastPageBackSpm yields no value, for example on the first page
            // shown, so the visit is treated as an app open.
            if (StringUtil.isEmpty(spmFrom)) {
                spmFrom = "biu.outside.desk.open";
            }
        }

        mSpmFrom = spmFrom;
        Logger.debug("spm>mSpmFrom", mSpmFrom);
    }

    private String getLastPageBackSpm() {
        String backSpm = null;
        try {
            String lastSpmValue = StaticStringHolder.lastPageSpm;
            if (StringUtil.isNotEmpty(lastSpmValue)) {
                // Example: "biu.home.feed.item" becomes "biu.home.public.back". A value with a
                // single segment makes arys[1] throw, and the catch leaves backSpm null.
                String[] arys = lastSpmValue.split("\\.");
                StringBuilder sb = new StringBuilder();
                sb.append(arys[0]).append(".").append(arys[1]).append(".").append("public").append(".").append("back");
                backSpm = sb.toString();
            }
        } catch (Exception e) {
            //do nothing
        }
        return backSpm;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        PermissionManager p = PermissionManager.getInstance();
        // Only results whose request code matches the current state machine's id are handled;
        // every result is still passed to super.
        boolean verify = p.stateMachine != null ? p.stateMachine.getId() == requestCode : false;
        if (verify) {
            StateMachine stateMachine = PermissionManager.getInstance().stateMachine;
            if (stateMachine == null) {
                Log.e("PermissionManager", "Where is your state machine ? " +
                      "It must be stop in Requesting-State now !!!");
            } else {
                // An empty result sends message 12, a single result sends 0 when granted and 4
                // otherwise, and a result holding several entries sends nothing.
                if (grantResults == null || grantResults.length == 0) {
                    stateMachine.sendDelayed(12, null, 0);
                } else if (grantResults.length == 1) { // should be only apply one permission
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        stateMachine.sendDelayed(0, null, 0);
                    } else {
                        stateMachine.sendDelayed(4, null, 0);
                    }
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionManager permissionManager = PermissionManager.getInstance();
        // On Marshmallow and later, the state of every PermType is saved on each resume.
        if (this != null && SdkVersion.isAtLeastMarshmallow()) {
            PermType[] types = PermType.values();
            for (PermType type : types) {
                PermissionStates.saveState(type, this);
            }
        }
        StateMachine stateMachine = permissionManager.stateMachine;
        // A running state machine receives message 5 on every resume of any subclass.
        if (stateMachine != null && stateMachine.running) {
            stateMachine.sendDelayed(5, null, 0);
        }
        // Must run before lastPageSpm is overwritten on the next line, because it reads the
        // previous page from it.
        getSpmFrom();
        StaticStringHolder.lastPageSpm = getCurrentSpm();
        Logger.debug("spm>mCurrentSpm", StaticStringHolder.lastPageSpm);
        if (needStatPageVisit()) {
            // A subclass that asks for page-visit stats must return a non-empty event code.
            AssertUtil.checkNotEmpty(getEvct());
            StatReporter.reportWithSpm(getEvct(), getCurrentSpm(), mSpmFrom, getPvStatParam());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mNewIntent = intent;
        // Clears the pause flag, so the next getSpmFrom reads the spm from this new intent.
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The upload runs off the UI thread and gets argument 2 on pause and 4 on destroy.
                WaEntry.tryUpload(2);
            }
        });
        isPause = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                WaEntry.tryUpload(4);
            }
        });
    }
}
