/*
 * Static helpers for the share panel and ShareController. They decide which targets are available
 * from installed packages or mail handlers, map panel item ids to target names, query the
 * activities for a share intent, save a target order, and append or replace query parameters in
 * url strings.
 */
package com.elrinix.biubiu.base.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.menu.item.PanelItemId;
import com.elrinix.biubiu.base.share.ShareInfo.ShareItemInfo;
import com.elrinix.biubiu.base.share.ShareInfo.ShareInfoProvider;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.os.PackageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ShareUtils {
    /**
     * An exact, case-sensitive match against ShareItemIds.IDS; null gives false.
     */
    public static boolean isShareId(String id) {
        for (int i = 0; i < ShareItemIds.IDS.length; i++) {
            if (TextUtils.equals(id, ShareItemIds.IDS[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Email needs at least one mailto handler and UCNewsForward is always available. Facebook
     * needs its package installed. Any other target needs a non-empty package name that is
     * installed. A null item is unavailable.
     */
    public static boolean isShareAvailable(Context context, ShareItemInfo item) {
        if (item == null) {
            return false;
        }
        String name = item.name;
        String packageName = item.packageName;

        boolean isAvailable = false;
        if ("Email".equals(name)) {
            isAvailable = isEmailAvailable(context);
        } else if ("UCNewsForward".equals(name)) {
            isAvailable = true;
        } else if ("Facebook".equals(name)) {
            isAvailable = isAppInstalled(packageName);
        } else {
            if (!TextUtils.isEmpty(packageName)) {
                isAvailable = isAppInstalled(packageName);
            }
        }
        return isAvailable;
    }

    public static List<String> sortedShareIds;

    /**
     * Stores the ids as one string under "sortShare" in the settings preferences; a null list
     * leaves the stored value as it was.
     */
    public static void saveShareOrder(List<String> shareIds) {
        if (shareIds != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < shareIds.size(); i++) {
                stringBuilder.append(shareIds.get(i));
                if (i != shareIds.size()) {
                    stringBuilder.append(";");
                }
            }
            SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext())
                    .putString("sortShare", stringBuilder.toString());
        }
    }

    /**
     * 检查app是否已安装
     *
     * @param packageName
     * @return true, 已安装；false 未安装
     */
    public static boolean isAppInstalled(String packageName) {
        // PackageUtil's findPackageInfo is asked first, and queryPackageInfo only when that finds
        // nothing; a hit from either counts as installed.
        PackageUtil pu = PackageUtil.getInstance();
        boolean isInstalled = (pu.findPackageInfo(packageName) != null);
        if (!isInstalled) {
            isInstalled = (pu.queryPackageInfo(packageName) != null);
        }

        return isInstalled;
    }

    /**
     * Looks for activities that accept ACTION_SENDTO with a mailto: uri under MATCH_DEFAULT_ONLY.
     * A null context, no match, or any exception from the package manager gives false.
     */
    private static boolean isEmailAvailable(Context context) {
        if (context != null) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            final String emailIntentUri = "mailto:";
            emailIntent.setData(Uri.parse(emailIntentUri));

            try {
                final int GET_INTENT_ACTIVITY_FLAGS = PackageManager.MATCH_DEFAULT_ONLY;
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> list = pm.queryIntentActivities(emailIntent, GET_INTENT_ACTIVITY_FLAGS);
                if (list == null || list.size() <= 0) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                // do nothing
            }
        }
        return false;
    }

    /**
     * Returns null for a null intent or context and when the package manager query throws. Callers
     * must treat null like an empty list, as resolveShareIntent does.
     */
    public static List<ResolveInfo> queryShareActivities(Intent sendIntent, Context context) {
        if (sendIntent == null || context == null) {
            return null;
        }
        List<ResolveInfo> resolveInfoList = null;
        try {
            final int GET_INTENT_ACTIVITY_FLAGS = PackageManager.MATCH_DEFAULT_ONLY;
            PackageManager pm = context.getPackageManager();
            resolveInfoList = pm.queryIntentActivities(sendIntent, GET_INTENT_ACTIVITY_FLAGS);
        } catch (Exception e) {
            //do nothing
        }
        return resolveInfoList;
    }

    /**
     * Walks IDS in order and keeps an item when its info exists and the target is usable. More and
     * UCNewsForward are always kept, Email when a mail handler exists, and others when their
     * package is installed. Unlike isShareAvailable, a blank package name is still passed to
     * isAppInstalled here.
     */
    public static List<ShareItemInfo> getShareItems(Context context) {
        List<ShareItemInfo> shareItems = new ArrayList<>(0);
        for (int i = 0; i < ShareItemIds.IDS.length; i++) {
            ShareItemInfo info = ShareInfoProvider.getItemInfo(ShareItemIds.IDS[i]);
            if (info != null) {
                String name = info.name;
                String packageName = info.packageName;

                if ("Facebook".equals(name)) {
                    if (isAppInstalled(packageName)) {
                         shareItems.add(info);
                    }
                } else if ("Email".equals(name)) {
                    if (isEmailAvailable(context)) {
                        shareItems.add(info);
                    }
                } else if ("More".equals(name)) {
                    shareItems.add(info);
                } else if ("UCNewsForward".equals(name)) {
                    shareItems.add(info);
                } else {
                    if (isAppInstalled(packageName)) {
                        shareItems.add(info);
                    }
                }
            }
        }
        return shareItems;
    }

    /**
     * Maps panel ids 100 to 110 to target names, so 109 gives "Instagram"; any other id gives
     * null.
     */
    public static String getShareNameById(@PanelItemId int id) {
        String shareName = null;
        switch (id) {
            case 100:
                shareName = "Facebook";
                break;
            case 101:
                shareName = "Whatsapp";
                break;
            case 102:
                shareName = "Twitter";
                break;
            case 103:
                shareName = "Hike";
                break;
            case 104:
                shareName = "Email";
                break;
            case 105:
                shareName = "Line";
                break;
            case 106:
                shareName = "BBM";
                break;
            case 107:
                shareName = "More";
                break;
            case 108:
                shareName = "UCNewsForward";
                break;
            case 109:
                shareName = "Instagram";
                break;
            case 110:
                shareName = "CopyLink";
                break;
            default:
                break;
        }

        return shareName;
    }

    /**
     * One id per item, in the same order as getShareItems.
     */
    public static int[] getShareItemIds(Context context) {
        List<ShareItemInfo> shareItems = getShareItems(context);
        int[] ids = new int[shareItems.size()];
        for (int i = 0; i < shareItems.size(); i++) {
            ids[i] = shareItems.get(i).id;
        }

        return ids;
    }

    /**
     * Rewrites the value of every name= parameter that follows ? or & and keeps its position; a
     * blank url or name returns the url as is. Example: ("h?a=1&b=2", "a", "9") gives "h?a=9&b=2".
     */
    private static String replaceQueryParam(String url, String name, String value) {
        if (StringUtil.isBlank(url) || StringUtil.isBlank(name)) {
            return url;
        }
        final String patternStr = "(?<=[?&])(" + name + "=[^&]*)";
        return url.replaceAll(patternStr, name + "=" + value);
    }

    /**
     * url is url, name is query parameter name, value is query parameter value. for example. url =
     * "http://test.com/api?a=1", name="b" value="2" it will append parameter to url, return
     * "http://test.com/api?a=1&b=2"
     *
     */
    public static String appendQueryParam(String url, String name, String value) {
        if (StringUtil.isBlank(url) || StringUtil.isBlank(name)) {
            return url;
        }
        // If name= already appears as a parameter, the value is replaced rather than appended, so
        // repeated calls do not duplicate the parameter.
        if (url.contains("?" + name + "=") || url.contains("&" + name + "=")) {
            return replaceQueryParam(url, name, value);
        }

        StringBuilder sb = new StringBuilder(url);
        if (url.contains("?")) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        return sb.append(name).append("=").append(value).toString();
    }

    /**
     * appendQueryParam is applied once per entry in the map's iteration order. With a
     * LinkedHashMap the parameters keep insertion order, and a key already in the url is replaced,
     * not repeated. A blank url is returned unchanged.
     */
    public static String appendQueryParams(String url, Map<String, String> params) {
        if (StringUtil.isBlank(url)) {
            return url;
        }

        String resultUrl = url;
        Iterator<Map.Entry<String, String>> entries = params.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            resultUrl = appendQueryParam(resultUrl, entry.getKey(), entry.getValue());
        }

        return resultUrl;
    }
}
