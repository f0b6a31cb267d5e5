/*
 * Holds process-wide video setup and the public entry points for parsing, preloading and picking a
 * play URL. init sets up the Apollo player on a TaskExecutor task and sets initialized only if
 * that succeeds; VideoPreloadManager refuses preloads until then. Preloads are dispatched on
 * TaskExecutor, while parse and removeCache call VideoEngine directly on the caller's thread.
 */
package com.elrinix.biubiu.base.video;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.UCMobile.Apollo.Global;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.performance.NetSpeedMonitor;
import com.elrinix.biubiu.base.video.executor.BaseTask;
import com.elrinix.biubiu.base.video.executor.TaskExecutor;
import com.elrinix.biubiu.base.video.strategy.parse.VideoSourceParseManager;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.log.Logger;
import com.uc.apollo.Initializer;
import com.uc.apollo.Settings;

/**
 * 此类是全局(进程内)配置信息及初始化相关类
 */
public final class VideoManager {
    /**
     * Stays false if Initializer.init throws, and preload requests are then refused.
     */
    private static boolean initialized = false;

    public static void init(final Application application) {
        TaskExecutor.execute(new BaseTask() {
            @Override
            public void run() {
                try {
                    Global.gApolloSoPath = application.getApplicationInfo().dataDir + "/lib/";
                    Initializer.init(application.getApplicationContext());
                    initialized = true;
                    // Apollo player options
                    Settings.setOption(1003, true);
                    Settings.setOption(3010, false);
                    Settings.setOption(3002, false);

                    SharedPreferences preferences = AppGlobals.getContext().getSharedPreferences("webview_sdk_video", Context.MODE_PRIVATE);
                    preferences.edit().putBoolean("webview_sdk_video_gesture_guide_show", false).apply();

                } catch (Exception e) {
                    Logger.debug("VideoManager", e.toString());
                }
                // This sits outside the try, so the parser provider is installed even when player
                // setup fails.
                VideoEngine.getInstance().parserProvider = new VideoSourceParserProvider();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 预加载接口
     *
     * @param vid        视频标识
     * @param url        视频url
     * @param expireTime 过期时间
     */
    public static void preloadVideo(final String vid, final String url, final long expireTime) {
        TaskExecutor.execute(new BaseTask() {
            @Override
            public void run() {
                VideoEngine.getInstance().preloadVideo(vid, url, expireTime);
            }
        });
    }

    /**
     * 解析接口
     *
     * @param vid        视频标识
     * @param url        视频url
     * @param expireTime 过期时间
     * @param callback   解析结果回调
     */
    public static void parseVideo(String vid, String url, long expireTime, VideoSourceParseManager.OnResultCallBack callback) {
        // Runs on the caller's thread, unlike preloadVideo; the request has no tag.
        VideoEngine.getInstance().parse(new VideoSourceRequest(vid, url, expireTime, null), callback);
    }

    /**
     * 移除播放器回调关系
     *
     * @param vid 视频标识
     */
    public static void removeCache(String vid) {
        VideoEngine.getInstance().removeCache(vid);
    }


    /**
     * Picks the play URL and caches it on the bean, so a later call returns the cached
     * mPreferPlayUrl unless it is empty. A null bean gives an empty string.
     */
    public static String chooseTargetUrl(VideoSourceUrlBean urlBean) {
        String url = "";
        if (urlBean == null) {
            return url;
        }
        // first choose URL
        url = urlBean.mPreferPlayUrl;
        if (StringUtil.isEmpty(url)) {
            // second choose URL by network quality: 20 -> hd, 10 -> sd, else ld
            int quality = NetSpeedMonitor.calculateQuality();
            if (quality == 20) {
                url = urlBean.hdURL;
            } else if (quality == 10) {
                url = urlBean.sdURL;
            } else {
                url = urlBean.ldURL;
            }
        }
        // third choose URL
        if (StringUtil.isEmpty(url)) {
            url = urlBean.hdURL;
        }
        // fourth choose URL
        if (StringUtil.isEmpty(url)) {
            url = urlBean.sdURL;
        }
        // last choose URL
        if (StringUtil.isEmpty(url)) {
            url = urlBean.ldURL;
        }
        // Written back even when empty, so an all-empty bean is evaluated again on the next call.
        urlBean.mPreferPlayUrl = url;
        return url;
    }

}
