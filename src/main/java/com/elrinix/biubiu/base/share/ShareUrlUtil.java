/*
 * Prepares share links. normalizeShareUrl adds a shareid, the caller's parameters and the target
 * to the entity's url in place. stripTrackingParams removes four listed parameters to form the url
 * that ShareController uses as its pending-share key.
 */
package com.elrinix.biubiu.base.share;

import android.text.TextUtils;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.utdid.UtdidHelper;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.net.URLUtil;

import java.util.HashSet;
import java.util.LinkedHashMap;

public final class ShareUrlUtil {
    private static HashSet<String> STRIP_PARAMS = new HashSet<>();

    static {
        STRIP_PARAMS.add("service_ticket");
        STRIP_PARAMS.add("ds");
        STRIP_PARAMS.add("efhi");
        STRIP_PARAMS.add("ucid");
    }

    public static void normalizeShareUrl(ShareEntity shareEntity) {
        if (shareEntity == null) {
            return;
        }

        String originalUrl = shareEntity.url;
        if (StringUtil.isBlank(originalUrl)) {
            return;
        }

        LinkedHashMap<String, String> params = shareEntity.params;
        LinkedHashMap<String, String> tempParams = new LinkedHashMap<>();

        // add shareId
        String shareId = URLUtil.getQueryParam(originalUrl, "shareid");
        if (StringUtil.isBlank(shareId)) {
            shareId = UtdidHelper.getUtdid(AppGlobals.getContext());
            tempParams.put("shareid", shareId);
        }
        shareEntity.shareId = shareId;

        if (params != null && !params.isEmpty()) {
            tempParams.putAll(params);
        }

        String tempUrl = ShareUtils.appendQueryParams(originalUrl, tempParams);

        if (!TextUtils.isEmpty(shareEntity.entry)) {
            tempUrl = ShareUtils.appendQueryParam(tempUrl, "target", shareEntity.entry);
        }

        shareEntity.url = tempUrl;
    }

    /**
     * Each parameter is removed in three forms: &name=v, a leading ?name=v& and a sole ?name=v.
     * Empty values are not matched. Example: "h/p?ds=1&a=2&ucid=3" becomes "h/p?a=2" in either
     * iteration order.
     */
    public static String stripTrackingParams(String url) {
        String cleanUrl = url;
        for (String param: STRIP_PARAMS) {
            if (StringUtil.isNotEmpty(cleanUrl)) {
                cleanUrl = cleanUrl.replaceAll("&" + param + "=[^&]+", "");
                cleanUrl = cleanUrl.replaceAll("\\?" + param + "=[^&]+&", "?");
                cleanUrl = cleanUrl.replaceAll("\\?" + param + "=[^&]+", "");
            }
        }

        return cleanUrl;
    }
}
