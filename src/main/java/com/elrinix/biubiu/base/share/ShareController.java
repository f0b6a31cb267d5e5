/*
 * Carries a share from panel selection to a launched intent. share maps a panel id to a target
 * name, and shareTo fills the entity's target fields and builds its url. prepareShare normalizes
 * the url and records the entity in pendingShares under its stripped url. It then either
 * dispatches at once or asks a shortening service, whose answer returns through onSuccess or
 * onFailed and handleShortUrlResult. dispatchShare builds the Email, clipboard, Instagram video or
 * generic send action, reports the click and clears the pending entry. One process-wide instance
 * holds pendingShares for every caller.
 */
package com.elrinix.biubiu.base.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.base.share.ShareInfo.ShareInfoProvider;
import com.elrinix.biubiu.base.share.ShareInfo.ShareItemInfo;
import com.elrinix.biubiu.base.share.action.ShareEventLinstenerDelegate;
import com.elrinix.biubiu.base.share.short_request.ShortenUrlResponse;
import com.elrinix.biubiu.base.share.short_request.ShortenUrlRequest;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.common.util.hash.HashUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.common.util.os.AppContext;
import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.PostRequest;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ShareController implements IShareController, ShortenUrlRequest.IRequestCallback {
    /**
     * If set, it receives each entity that prepareShare has routed, including ones dropped for
     * UCNewsForward or a missing Facebook app.
     */
    private OnShareEvent shareListener;
    private Map<String, Object> objectCache = new ConcurrentHashMap<>();

    public static ShareController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ShareController() {
    }

    /**
     * Holds shares in progress, keyed by the url with tracking params stripped. While a key is
     * present, another share of the same url is ignored until dispatchShare or prepareShare
     * removes it.
     */
    private HashMap<String, ShareEntity> pendingShares = new HashMap<>();

    /**
     * Returns without doing anything unless originalUrl is still pending, so a late or repeated
     * shortener result has no effect. The message text is the title, a space and shortUrl: title
     * "Cool clip" with short url S gives "Cool clip S".
     */
    private void dispatchShare(Context context, final String originalUrl, String shortUrl) {
        ShareEntity shareEntity = pendingShares.get(originalUrl);
        if (shareEntity != null) {
            if (context == null) {
                Logger.info("ShareController", "context is null");
                return;
            }
            final String entry = shareEntity.entry;
            String title = shareEntity.title;
            Bundle data = new Bundle();
            data.putString(Intent.EXTRA_TITLE, title);

            String packageName = shareEntity.packageName;
            String className = shareEntity.className;
            StringBuilder sb = new StringBuilder();
            sb.append(title).append(" ").append(shortUrl);

            if (!StringUtil.isBlank(entry) && !"Facebook".equals(entry) && !"Twitter".equals(entry)
                    && !TextUtils.isEmpty("") && !TextUtils.isEmpty("Get trending & latest, only on UC News!")) {
                sb.append("\n");
                sb.append("Get trending & latest, only on UC News!");
            }

            // Email also gets the title as subject, and it goes through ACTION_SENDTO with a
            // mailto: uri so that only mail apps resolve it.
            if ("Email".equals(entry)) {
                data.putString(Intent.EXTRA_SUBJECT, title);
            }
            data.putString(Intent.EXTRA_TEXT, sb.toString());
            if ("Email".equals(entry)) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtras(data);
                Intent resolvedIntent = resolveShareIntent(context, intent, null, null, "Email");
                if (resolvedIntent != null) {
                    context.startActivity(resolvedIntent);
                }
            } else if ("CopyLink".equals(entry)) {
                // CopyLink puts only the short url on the clipboard, without the title, and then
                // confirms with a toast.
                ClipboardManager clip =
                        (ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setPrimaryClip(ClipData.newPlainText(null, shortUrl));
                ToastDispatcher.showShort(AppContext.getContext(),
                        AppContext.getContext().getString(R.string.share_copy_link_tips));
            } else if ("Instagram".equals(entry) && StringUtil.isNotEmpty(shareEntity.videoPath)) {
                String filePath = shareEntity.videoPath;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.setPackage("com.instagram.android");

                try {
                    File media = new File(filePath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri uri = FileProvider.getUriForFile(context,
                                "com.elrinix.biubiu.swof_provider", media);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                    } else {
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media));
                    }

                    context.startActivity(Intent.createChooser(share,
                            context.getString(R.string.share_to)));
                } catch (Exception e) {
                    ToastDispatcher.showShort(context,
                            context.getString(R.string.share_app_failed));
                }
            } else {
                // Every other target sends text/plain with the title and message, limited to
                // packageName when one is set.
                String filePath = shareEntity.videoPath;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtras(data);

                // 分享视频
                if (StringUtil.isUrl(filePath)) {
                    Uri uri = Uri.parse(filePath);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.setType("video/*");
                }

                if (!TextUtils.isEmpty(packageName)) {
                    sendIntent.setPackage(packageName);
                }

                // resolveShareIntent returns null after telling the user the app is missing, and
                // then nothing is started.
                Intent resolvedIntent = resolveShareIntent(context, sendIntent, packageName, className, entry);
                if (resolvedIntent != null) {
                    context.startActivity(resolvedIntent);
                }
            }

            if (shareEntity != null && StringUtil.isNotEmpty(shareEntity.spm) &&
                    StringUtil.isNotEmpty(shareEntity.entry)) {
                // keeps the first two segments of the event name and appends the share column
                String eventName = shareEntity.spm;
                String column = "share." + (StringUtil.isEqual(shareEntity.entry, "More") ? "other" : shareEntity.entry.toLowerCase());
                // Example: spm "a.b.c.d" with entry Whatsapp reports "a.b.share.whatsapp", and
                // entry More gives "a.b.share.other". An spm that is not exactly four word
                // segments is reported unchanged.
                eventName = eventName.replaceAll("^(\\w+\\.)(\\w+\\.)(\\w+\\.)(\\w+)$", "$1" + "$2" + column);
                StatReporter.reportItemClick(eventName, shareEntity.id);
            }
            pendingShares.remove(originalUrl);
        }
    }

    /**
     * With no matching activity it shows a toast, notifies listeners and returns null. With
     * exactly one match it returns sendIntent as is. With several it returns an explicit intent
     * when className is among the matches, and a chooser otherwise.
     */
    private static Intent resolveShareIntent(Context context, final Intent sendIntent,
                                             String packageName, String className, String entry) {
        List<ResolveInfo> resInfos = ShareUtils.queryShareActivities(sendIntent, context);
        if (resInfos == null || resInfos.isEmpty()) {
            notifyAppUninstalled(context, entry);
            return null;
        }
        // several targets: open the given activity directly if present, else let the user choose
        if (resInfos.size() != 1) {
            if (StringUtil.isNotEmpty(className)) {
                for (ResolveInfo resolveInfo : resInfos) {
                    if (resolveInfo != null && resolveInfo.activityInfo != null &&
                            StringUtil.isEqual(resolveInfo.activityInfo.name, className)) {
                        sendIntent.setClassName(packageName, className);
                        return sendIntent;
                    }
                }
            }

            return Intent.createChooser(sendIntent,
                    context.getResources().
                            getString(R.string.share_chooser_title));
        }
        return sendIntent;
    }

    /**
     * Shows a long failure toast and tells every listener registered with
     * ShareEventLinstenerDelegate which entry could not be used.
     */
    private static void notifyAppUninstalled(Context context, String entry) {
        ToastDispatcher.showLong(context, context.getString(R.string.share_app_failed));
        for (ShareEventLinstenerDelegate.IShareListener item : ShareEventLinstenerDelegate.getInstance().listeners) {
            item.onShareAppUninstall(entry);
        }
    }

    /**
     * Normalizes the url in place and uses its stripped form as the pending key. A blank key, or
     * one already pending, ends the call with no share and no events. Instagram with a video, an
     * installed Facebook, and entities without needShorten dispatch at once with the long url used
     * as the short one. UCNewsForward is only cleared from pending.
     */
    private void prepareShare(Context context, ShareEntity shareEntity) {

        if (shareEntity == null) {
            return;
        }

        //normalize url and params
        ShareUrlUtil.normalizeShareUrl(shareEntity);

        if (shareEntity != null && shareEntity.shareType != null) {
            objectCache.get(shareEntity.shareType);
        }

        String originalUrl = ShareUrlUtil.stripTrackingParams(shareEntity.url);
        if (StringUtil.isBlank(originalUrl)) {
            return;
        }
        if (pendingShares.containsKey(originalUrl)) {
            return;
        }

        pendingShares.put(originalUrl, shareEntity);
        String entry = shareEntity.entry;
        if ("Instagram".equals(entry) && StringUtil.isNotEmpty(shareEntity.videoPath)) {
            dispatchShare(context, originalUrl, originalUrl);
        } else if ("Facebook".equals(entry)) {
            // A missing Facebook app clears the pending entry here, because dispatchShare will not
            // run for it.
            boolean isInstalled = ShareUtils.isAppInstalled(shareEntity.packageName);
            if (!isInstalled) {
                notifyAppUninstalled(context, "Facebook");
                pendingShares.remove(originalUrl);
            } else {
                dispatchShare(context, originalUrl, originalUrl);
            }
        } else if ("UCNewsForward".equals(entry)) {
            pendingShares.remove(originalUrl);
        } else if (shareEntity.needShorten){
            // The request gets this controller as its IRequestCallback, and pendingShares keeps
            // the entity until the answer arrives.
            ShortenUrlRequest request = new ShortenUrlRequest(context, originalUrl, this);
            String requestUrl = ShortenUrlRequest.shortenEndpoint;
            // request signature: upper-case hash of secret, app key and long url
            String sign = HashUtil.hash(ShortenUrlRequest.authKey + ShortenUrlRequest.appName
                    + request.longUrl).toUpperCase();
            // app_key, url_long and the upper-cased hash sign go to the shorten endpoint as POST
            // query parameters.
            HttpClient2 client = HttpClient2.with(request.contextRef.get());
            PostRequest.Builder builder = new PostRequest.Builder(client);
            builder.setUrl(requestUrl);
            builder.addQueryParam("app_key", ShortenUrlRequest.appName);
            builder.addQueryParam("url_long", request.longUrl);
            builder.addQueryParam("sign", sign);
            builder.build().enqueue(new ShortenUrlRequest.ShortenResponseCallback(request));
        } else {
            dispatchShare(context, originalUrl, originalUrl);
        }

        // Runs for every entity that passed the pending check, whether or not an intent will be
        // started.
        ShareEventLinstenerDelegate.getInstance().promoteShare(shareEntity.entry);
        if (shareListener != null) {
            shareListener.onShare(shareEntity);
        }
    }

    /**
     * data is cast to ShortenUrlResponse; its longUrl must equal the pending key for the share to
     * go out.
     */
    @Override
    public void onSuccess(Context context, String originalUrl, Object data) {
        ShortenUrlResponse result = (ShortenUrlResponse) data;
        handleShortUrlResult(context, result);
    }

    /**
     * The original url serves as both longUrl and shortUrl, so the share still goes out with the
     * full link.
     */
    @Override
    public void onFailed(Context context, String originalUrl, String message) {
        ShortenUrlResponse result = new ShortenUrlResponse();
        result.longUrl = originalUrl;
        result.shortUrl = originalUrl;

        handleShortUrlResult(context, result);
    }

    /**
     * Dispatch runs in a Runnable passed to ThreadUtil.execute, and only if result.longUrl is
     * still pending at that point.
     */
    private void handleShortUrlResult(final Context context, final ShortenUrlResponse result) {
        ThreadUtil.execute(2, new Runnable() {

            @Override
            public void run() {
                if (pendingShares.containsKey(result.longUrl)) {
                    dispatchShare(context, result.longUrl, result.shortUrl);
                }
            }
        });
    }

    /**
     * When the name has item info, its package, class and name are copied into the entity. An
     * entity without a url gets one built from webOrigin, type, id, entry and an encoded in-app
     * route; an entity with a url gets entry appended. Both then get UC and app common params.
     * prepareShare runs even when the name has no info.
     */
    public void shareTo(Context context, String shareName, ShareEntity shareEntity) {
        ShareItemInfo info = ShareInfoProvider.getItemInfo(shareName);
        if (info != null && shareEntity != null) {
            shareEntity.packageName = info.packageName;
            shareEntity.className = info.className;
            shareEntity.entry = info.name;

            String url;
            if (TextUtils.isEmpty(shareEntity.url)) {
                StringBuilder builder = new StringBuilder(ApiUrls.webOrigin);
                builder.append("/").append(shareEntity.type).append("?");
                builder.append("id=").append(nullToEmpty(shareEntity.id)).append("&");
                builder.append("entry=").append(shareEntity.entry).append("&");
                builder.append("rocketsbiu_router=").append(URLEncoder.encode(nullToEmpty(getRocketsBiuRouter(shareEntity))));

                // add uc common params
                url = CommonParamsFacade.addUCParams(builder.append("&uc_param_str=frvesvnach").toString(), false);

                url = URLUtil.removeQueryParam(url, "uc_param_str");

                url = CommonParamsFacade.addAppCommonParams(url, "lang");

            } else {
                String urlString = shareEntity.url;
                StringBuilder sb = new StringBuilder();
                sb.append(urlString);

                if (urlString.contains("?")) {
                    sb.append("&");
                } else {
                    sb.append("?");
                }

                // The entry pair keeps a trailing &: "h?a=1" becomes "h?a=1&entry=Whatsapp&"
                // before addUCParams.
                sb.append("entry=").append(shareEntity.entry).append("&");
                url = CommonParamsFacade.addUCParams(sb.toString(), false);

                url = URLUtil.removeQueryParam(url, "uc_param_str"); // 去掉url中的这个参数
                url = CommonParamsFacade.addAppCommonParams(url, "lang");
            }
            shareEntity.url = url;
        }

        prepareShare(context, shareEntity);
    }

    private String getRocketsBiuRouter(ShareEntity shareEntity) {
        String rocketsBiuRouter = "";
        if (shareEntity != null && !TextUtils.isEmpty(shareEntity.type)) {
            StringBuilder routerBuilder = new StringBuilder();
            switch (shareEntity.type) {
                case "video":
                    routerBuilder.append(String.format("rocketsbiu://video?vid=%s", shareEntity.id));
                    break;
                case "personal":
                    routerBuilder.append(String.format("rocketsbiu://user?uid=%s", shareEntity.id));
                    break;
                case "challenge":
                    routerBuilder.append(String.format("rocketsbiu://challenge?cid=%s", shareEntity.id));
                    break;
                case "topic":
                    routerBuilder.append(String.format("rocketsbiu://topic?tid=%s", shareEntity.id));
                    break;
                default:
                    // default to video
                    routerBuilder.append(String.format("rocketsbiu://video?vid=%s", shareEntity.id));
                    break;
            }
            rocketsBiuRouter = routerBuilder.toString();
        }
        return rocketsBiuRouter;
    }

    private static String nullToEmpty(String str) {
        return null == str ? "" : str;
    }

    @Override
    public void share(Context context, int id, ShareEntity shareEntity) {
        String name = ShareUtils.getShareNameById(id);
        if (shareEntity.entry != null && "all".equals(shareEntity.entry)) {
            shareEntity.entry = name;
        }
        shareTo(context, name, shareEntity);
    }

    @Override
    public List<ShareItemInfo> getShareItemList() {
        return ShareUtils.getShareItems(AppContext.getContext());
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * once without explicit locking.
     */
    private static final class SingletonHolder {
        private static final ShareController INSTANCE = new ShareController();
    }

    public interface OnShareEvent {
        void onShare(ShareEntity shareEntity);
    }
}
