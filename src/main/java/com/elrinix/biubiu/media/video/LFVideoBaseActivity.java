/*
 * Base activity for the video screens that switches off page statistics (null spm, params and
 * evct, no page-visit stat). Each activity keeps one lazily built loading dialog and one confirm
 * dialog, and reuses them on every call.
 */
package com.elrinix.biubiu.media.video;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elrinix.biubiu.BaseFragmentActivity;
import com.elrinix.biubiu.base.dialog.LoadingDialog;
import com.elrinix.biubiu.base.dialog.RocketConfirmDialog;

import java.util.Map;

public class LFVideoBaseActivity extends BaseFragmentActivity {

    private LoadingDialog mProgressDialog;
    private RocketConfirmDialog mConfirmDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getCurrentSpm() {
        return null;
    }

    @Override
    protected Map<String, String> getPvStatParam() {
        return null;
    }

    @Override
    protected String getEvct() {
        return null;
    }

    @Override
    protected boolean needStatPageVisit() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a loading dialog that is still showing while the activity is torn down.
        hideLoadingDialog();
    }

    /**
     * Shares mProgressDialog with showLoadingDialog, so both hand out the same dialog.
     */
    protected LoadingDialog getProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
        }
        return mProgressDialog;
    }

    protected void showLoadingDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    protected void hideLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Sets the title and content on the single shared dialog but does not show it.
     */
    public RocketConfirmDialog getConfirmDialog(String title, String content) {
        if (mConfirmDialog == null) {
            mConfirmDialog = new RocketConfirmDialog(this);
        }
        mConfirmDialog.setTitle(title);
        mConfirmDialog.setContent(content);
        return mConfirmDialog;
    }

    public void hideConfirmDialog() {
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
    }
}
