/*
 * Fetches a video's playable URLs with an asynchronous GET to the CDN video endpoint, then gives
 * the caller's callback either a VideoSourceUrlBean or an error code. parse checks the request and
 * the network first, then enqueues the request; the response handler parses the JSON and branches
 * on its status. Every outcome reports one timing stat. The two raw-error paths also go through
 * checkLogEnabled, whose static flags are shared by all instances.
 */
package com.elrinix.biubiu.base.video;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.video.strategy.parse.IVideoSourceParseStrategy;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.net.URLUtil;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.GetRequest;
import com.elrinix.xlib.network.http.callback.BodyResponseCallback;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public final class RocketVideoSourceParseStrategy extends IVideoSourceParseStrategy {
    /**
     * Set by the first checkLogEnabled call, so the time check runs at most once per process;
     * logEnabled caches its result.
     */
    private static boolean logChecked = false;
    private static boolean logEnabled = false;

    @Override
    public void parse(final VideoSourceRequest request, final OnResultCallback callback) {
        // Taken before any work, so 'time' on every path covers the whole parse, network wait
        // included.
        final long beginTime = System.currentTimeMillis();
        // A null request or no connection fails at once, with no HTTP call; the stat cause tells
        // the two apart: -4 while connected (null request), -5 when offline.
        if (request == null || !NetworkUtil.isConnected()) {
            callback.onFailed("-1", "-1", "data is null");
            if (NetworkUtil.isConnected()) {
                reportStat(beginTime, "fail", "-4");
            } else {
                reportStat(beginTime, "fail", "-5");
            }
            return;
        }
        // The same vid is later used as the key inside the response's data object.
        final String url = URLUtil.appendPath(ApiUrls.cdnVideoUrl, "vids", request.vid);
        new GetRequest.Builder(HttpClient2.with(AppGlobals.getContext())).setConnectTimeout(30000).setReadTimeout(30000).setUrl(CommonParamsFacade.addCommonParams(url)).build().enqueue(new BodyResponseCallback() {
            @Override
            public void onSuccess(Object response, int code) {
                String result = (String) response;
                Logger.debug("vdbg", "RocketVideoSourceParseStrategy:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    long status = jsonObject.optLong("status");
                    String message = jsonObject.optString("message");
                    // Only status 200000 counts as success; any other status is passed on as both
                    // the callback code and the stat cause.
                    if (status == 200000) {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        // If data or the vid entry is missing, optJSONObject gives null, and the
                        // next call throws NullPointerException, which the catch reports as a
                        // parse error.
                        JSONObject json = jsonData.optJSONObject(request.vid);
                        VideoSourceUrlBean data = JsonUtils.fromJson(json.toString(), VideoSourceUrlBean.class);
                        if (data != null) {
                            if (callback != null) {
                                callback.onSuccess(request.getVid(), data, data.expire);
                            }
                            reportStat(beginTime, "success", "0");
                        } else {
                            if (callback != null) {
                                callback.onFailed(request.getVid(), String.valueOf(status), "video new url is null");
                            }
                            reportStat(beginTime, "fail", "-1");
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(request.getVid(), String.valueOf(status), message);
                        }
                        reportStat(beginTime, "fail", String.valueOf(status));
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailed(request.getVid(), "-3", "parse data error");
                    }
                    reportStat(beginTime, "fail", "-2");
                    checkLogEnabled(request, result, beginTime, "-2");
                }
            }

            @Override
            public void onFail(Exception error) {
                if (callback != null) {
                    callback.onFailed(request.getVid(), "-2", error.getMessage());
                }
                reportStat(beginTime, "fail", "-3");
                checkLogEnabled(request, error.getMessage(), beginTime, "-3");
            }
        });
    }

    /**
     * Sends one 'v_vps' event with the elapsed milliseconds; e.g. beginTime 1000 and now 1250 give
     * time '250'.
     */
    private static void reportStat(long beginTime, String result, String cause) {
        final HashMap<String, String> stats = new HashMap<>();
        stats.put("time", String.valueOf(System.currentTimeMillis() - beginTime));
        stats.put("rst", result);
        stats.put("cause", cause);
        StatReporter.reportEvent("video", "v_vps", stats);
    }

    private static void checkLogEnabled(VideoSourceRequest request, String msg, long beginTime, String cause) {
        if (request != null) {
            if (!logChecked) {
                logChecked = true;
                // Compared against a fixed Date only once; aggregated error logs go out for the
                // rest of the process only if this first check passed.
                logEnabled = new Date(System.currentTimeMillis()).before(new Date(118, 8, 5));
            }
            if (logEnabled) {
                // Unlike reportStat, this event also carries the vid and the raw error text.
                final HashMap<String, String> logs = new HashMap<>();
                logs.put("vid", request.vid);
                logs.put("time", String.valueOf(System.currentTimeMillis() - beginTime));
                logs.put("cause", cause);
                logs.put("msg", msg);
                StatReporter.reportAggregated("video", "v_vps_err", logs);
            }
        }
    }

}
