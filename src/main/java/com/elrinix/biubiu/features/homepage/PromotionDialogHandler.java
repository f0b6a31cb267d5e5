/*
 * Shows a homepage promotion from the "homepage_promotion_dialog" config entry. loadCmsData stores
 * name, url and content. canShow needs all three to be non-empty and the name not yet marked as
 * shown. onDialogShown sets that mark, and confirming opens url through RocketsRouter.
 */
package com.elrinix.biubiu.features.homepage;

import android.app.Activity;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.uisupport.BasePromotionDialog;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.cms.CmsRemoteConfig;
import com.elrinix.xlib.cms.CmsResult;

/**
 * Homepage promotion dialog configured through CMS.
 */
public final class PromotionDialogHandler extends AbsHomepageDialogHandler
{
    private String name;
    private String url;
    private String content;

    public PromotionDialogHandler(Activity activity, IDialogListener listener) {
        super(activity, listener);
    }

    @Override
    protected final CmsResult loadCmsData() {
        CmsResult cmsData = CmsRemoteConfig.getInstance().getResult("homepage_promotion_dialog");
        name = cmsData.getValue("name");
        url = cmsData.getValue("url");
        content = cmsData.getValue("content");

        return cmsData;
    }

    @Override
    protected final String getCmsKey() {
        return "img";
    }

    @Override
    protected final BasePromotionDialog.PromotionInfo getPromotionData() {
        // Stays null when the inherited cmsData is null. Otherwise only headText is set, to the
        // configured content.
        BasePromotionDialog.PromotionInfo promotionInfo = null;
        if (cmsData != null) {
            promotionInfo = new BasePromotionDialog.PromotionInfo();
            promotionInfo.headText = content;
        }

        return promotionInfo;
    }

    @Override
    protected final boolean canShow() {
        // The shown flag is keyed by name with no separator: name "summer" gives
        // "promotion_dialog_prefixsummer". A campaign is therefore shown again only under a new
        // name.
        return !StringUtil.isEmpty(name) && !StringUtil.isEmpty(content) && !StringUtil.isEmpty(url)
                && !SharedPreferenceHelper.getCmsConfigHelper(AppGlobals.getContext())
                .getBoolean("promotion_dialog_prefix" + name);
    }

    @Override
    protected final void onDialogShown() {
        SharedPreferenceHelper.getCmsConfigHelper(AppGlobals.getContext())
                .putBoolean("promotion_dialog_prefix" + name, true);
        StatReporter.reportWithSpmPlay("109", "biu.home.popup.0",
                null, null);
    }

    @Override
    public final void onDissmissDialog() {
        super.onDissmissDialog();
    }

    @Override
    public final void onEnsureDialog() {
        // The click stat is reported after url has been handed to the router.
        RocketsRouter.tryOpenUrl(url, null, "");
        StatReporter.reportWithSpmClick("109", "biu.home.popup.see",
                null, null);
    }
}
