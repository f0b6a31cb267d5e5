/*
 * Reacts to a permission-request result by launching the Woodpecker feedback tool. Only STORAGE
 * results are handled. When the result reports canceled and storage is granted, it logs a stat,
 * builds the report parameters and starts Woodpecker with a FeedbackHelper listener. Otherwise it
 * shows a toast.
 */
package com.elrinix.biubiu.features.homepage.feedback;

import android.content.Context;
import android.widget.Toast;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.BuildInfo;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.utdid.UtdidHelper;
import com.elrinix.biubiu.common.params.CommonParameterManager;
import com.elrinix.xlib.permission.PermissionManager;
import com.elrinix.xlib.permission.common.PermType;
import com.elrinix.xlib.permission.state.PermissionChecker;
import com.uc.woodpecker.WoodPeckerWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class FeedbackPermissionCallback implements PermissionManager.IPermRequestCallBack
{
    final Context appContext;
    final FeedbackHelper feedbackHelper;

    public FeedbackPermissionCallback(FeedbackHelper helper, Context context) {
        feedbackHelper = helper;
        appContext = context;
    }

    @Override
    public final void onRequestDone(PermType permType, boolean canceled, boolean neverAskForAgainMode) {
        switch (permType) {
        case STORAGE:
            // Both conditions are required. A grant without the canceled flag, or canceled without
            // a grant, takes the toast branch.
            if (canceled && PermissionChecker.isGranted(appContext, PermType.STORAGE)) {
                StatReporter.reportWithSpmClick("108", "2001", "biu.feedback.0.0", null);
                // LinkedHashMap keeps the parameters in insertion order. A later put with the same
                // key replaces the value but keeps the key's original position.
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("k3_project", "biubiu_android_intl");
                // When logged out, uid and ticket are the literal string "null" rather than a null
                // value.
                params.put("login_user_uid",
                        AccountManager.getInstance().isLogined() ? AccountManager.getInstance().getAccountId() : "null");
                params.put("login_user_st",
                        AccountManager.getInstance().isLogined() ? AccountManager.getInstance().getServerTicket() : "null");
                params.put("browserVersion", "1.14.0.39");
                params.put("browser_product_phase", BuildInfo.getBuildType());
                params.put("region", "\u56fd\u9645\u7248");
                params.put("buildseq", BuildInfo.getBuildDate());
                params.put("branch", "release/v1.14.0");
                // The loop below overwrites this value, because "pf" is also in paramKeys and its
                // resolved value replaces "320".
                params.put("pf", "320");
                params.put("isShowSwitch", "0");
                params.put("isShowInnerFeature", "0");
                params.put("utdid", UtdidHelper.getUtdid(appContext));
                // Common request parameters attached to the feedback report
                ArrayList<String> paramKeys = new ArrayList<>();
                paramKeys.add("na");
                paramKeys.add("fr");
                paramKeys.add("lang");
                paramKeys.add("pf");
                paramKeys.add("bi");
                paramKeys.add("ss");
                paramKeys.add("cp");
                paramKeys.add("nt");
                paramKeys.add("mi");
                paramKeys.add("ch");
                // "ss" appears twice in paramKeys, so it is resolved twice into the same single
                // entry.
                paramKeys.add("ss");
                paramKeys.add("isp");
                for (String key : paramKeys) {
                    params.put(key, CommonParameterManager.SingletonHolder.getInstance().resolveParam(key));
                }
                // Inner-class creation needs the outer FeedbackHelper that was passed to the
                // constructor.
                FeedbackHelper.FeedbackEventListener listener = feedbackHelper.new FeedbackEventListener();
                // Woodpecker is first initialised with the parameters and listener, then started.
                WoodPeckerWrapper.getWoodPeckerWrapperInstance().initWoodPecker(appContext, params, listener, 2, false);
                WoodPeckerWrapper.getWoodPeckerWrapperInstance().startWoodpecker(false);
            } else {
                Toast.makeText(appContext, R.string.video_permissions_approved, Toast.LENGTH_SHORT).show();
            }
            break;

        default:
            break;
        }
    }
}
