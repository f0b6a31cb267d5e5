/*
 * Prompts the user to log out and log in again. showReloginDialog records a stat event with the
 * given source and posts a two-button confirm dialog through ThreadUtil. The left button logs out
 * and, only if logout succeeds, starts a new login with the same source and activity. The right
 * button just dismisses the dialog.
 */
package com.elrinix.biubiu.ugc.utils;

import android.app.Activity;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.dialog.RocketConfirmDialog;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.base.login.interf.ILogoutCallback;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.common.util.thread.ThreadUtil;

public final class LoginRetryHelper {

    public static void showReloginDialog(final String source, final Activity activity) {
        // A missing or finishing activity returns before the stat event too, so nothing is
        // reported or shown.
        if(activity ==null || activity.isFinishing()){
            return;
        }
        StatReporter.reportOperation("105", source, null);
        ThreadUtil.post(
                2,
                new Runnable() {
                    @Override
                    public void run() {
                        RocketConfirmDialog dialog = new RocketConfirmDialog(activity)
                                .setTitle(activity.getResources().getString(R.string.retry_login_dialog_title))
                                .setLeftButtonStyle(true)
                                .setRightButtonStyle(false)
                                .setLeftButtonText(activity.getResources().getString(R.string.login_dialog_text_relogin))
                                .setRightButtonText(activity.getResources().getString(R.string.login_dialog_text_cancel));
                        dialog.listener = new RocketConfirmDialog.IDialogClickListener() {
                            @Override
                            public void onClickLeft(RocketConfirmDialog dialog) {
                                // The dialog is dismissed right after logout is requested, without
                                // waiting for its callback.
                                AccountManager.getInstance().logout(new ILogoutCallback() {
                                    @Override
                                    public void onLogoutResult(int platformId, int code, AccountEntity entity) {
                                        // Any logout code other than LOGOUT_SUCCESS ends silently,
                                        // with no login attempt.
                                        if (code == AccountManager.LOGOUT_SUCCESS) {
                                            AccountManager.getInstance().login(source, activity);
                                        }
                                    }
                                });
                                dialog.dismiss();
                            }

                            @Override
                            public void onClickRight(RocketConfirmDialog dialog) {
                                dialog.dismiss();
                            }
                        };
                        dialog.show();
                    }
                });
    }
}
