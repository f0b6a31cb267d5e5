/*
 * Drives the homepage app-upgrade prompt from the remote config entry "upgrade_app_dlg".
 * loadCmsData copies its fields into instance state, and canShow, getPromotionData and
 * onEnsureDialog all read what it last loaded. canShow rejects a version once onDialogShown has
 * stored that version's flag in the CMS preferences. Confirming opens the configured update URL,
 * or otherwise the app's store listing.
 */
package com.elrinix.biubiu.features.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.share.ShareUtils;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.uisupport.BasePromotionDialog;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.xlib.cms.CmsRemoteConfig;
import com.elrinix.xlib.cms.CmsResult;

import java.util.Collection;

public final class AppUpgradeDialogHandler extends AbsHomepageDialogHandler
{
    /**
     * True when ShareUtils finds at least one matching activity. onEnsureDialog uses it to pick a
     * store intent and to avoid launching an intent that nothing handles.
     */
    private static boolean isIntentResolvable(Intent intent, Context context) {
        return !CollectionUtil.isCollectionEmpty((Collection) ShareUtils.queryShareActivities(intent, context));
    }

    private String version;
    private String title;
    private String content;
    private String ensureText;
    private String cancelText;
    private String updateUrl;

    public AppUpgradeDialogHandler(Activity activity, IDialogListener listener) {
        super(activity, listener);
    }

    @Override
    protected final CmsResult loadCmsData() {
        CmsResult cmsData = CmsRemoteConfig.getInstance().getResult("upgrade_app_dlg");
        version = cmsData.getValue("version");
        title = cmsData.getValue("title");
        content = cmsData.getValue("content");
        ensureText = cmsData.getValue("ensure_text");
        cancelText = cmsData.getValue("cancel_text");
        // Missing labels fall back to bundled resource text, so the buttons still get captions.
        if (StringUtil.isEmpty(cancelText)) {
            cancelText = activity.getResources().getString(R.string.dialog_app_upgrade_cancel_btn_text);
        }
        if (StringUtil.isEmpty(ensureText)) {
            ensureText = activity.getResources().getString(R.string.dialog_app_upgrade_ensure_btn_text);
        }
        updateUrl = cmsData.getValue("update_url");

        return cmsData;
    }

    @Override
    protected final String getCmsKey() {
        return "header_img";
    }

    @Override
    protected final BasePromotionDialog.PromotionInfo getPromotionData() {
        BasePromotionDialog.PromotionInfo promotionInfo = new BasePromotionDialog.PromotionInfo();
        promotionInfo.headText = title;
        // The content is parsed as HTML, and canShow requires it to be non-empty.
        promotionInfo.bodyText = Html.fromHtml(content);
        promotionInfo.cancelText = cancelText;
        promotionInfo.ensureText = ensureText;

        return promotionInfo;
    }

    @Override
    protected final boolean canShow() {
        // Needs a non-empty version, title and content, a version that AppGlobals.isVersionNewer
        // accepts, and an unset flag. Version "2.1" uses the key
        // "has_show_app_upgrade_prefix_2.1", so each new version can prompt again.
        return !StringUtil.isEmpty(version) && !StringUtil.isEmpty(title) && !StringUtil.isEmpty(content)
                && AppGlobals.isVersionNewer(version) && !SharedPreferenceHelper
                .getCmsConfigHelper(AppGlobals.getContext()).getBoolean("has_show_app_upgrade_prefix_" + version);
    }

    @Override
    protected final void onDialogShown() {
        SharedPreferenceHelper.getCmsConfigHelper(AppGlobals.getContext())
                .putBoolean("has_show_app_upgrade_prefix_" + version, true);
        StatReporter.reportWithSpmPlay("109", "biu.update.popup.0",
                null, null);
    }

    @Override
    public final void onDissmissDialog() {
        super.onDissmissDialog();
    }

    @Override
    public final void onEnsureDialog() {
        String packageName = AppGlobals.getPackageName();
        Intent intent;

        // A configured update_url takes precedence over the store lookup.
        if (StringUtil.isNotEmpty(updateUrl)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        } else {
            // Prefer the Play Store app, fall back to the web store page
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName
                    + "&referrer=utm_source%3Dappupgrade"));
            // The explicit component targets the Play Store app. If it does not resolve, the https
            // listing with the same referrer replaces it.
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            if (!isIntentResolvable(intent, activity)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                        + packageName + "&referrer=utm_source%3Dappupgrade"));
            }
        }

        // The chosen intent may still have no handler, and starting it would throw
        // ActivityNotFoundException.
        if (isIntentResolvable(intent, activity)) {
            activity.startActivity(intent);
        }

        // Reported whether or not an activity was launched.
        StatReporter.reportWithSpmClick("109", "biu.update.popup.ok",
                null, null);
    }
}
