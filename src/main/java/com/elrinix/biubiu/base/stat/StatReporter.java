/*
 * Builds and sends app statistics along two paths. Most report methods end in the five- or
 * six-argument reportFull, which posts the work to thread 0, where dispatchReport fills a Lux
 * builder with the event's fields and common fields, runs the registry's interceptors and commits
 * the result to the implementation registered for the builder's type. uploadLogServer sends a
 * separate JSON batch to the stats URL: it first merges any pending encoded batch kept in
 * SharedPreferences, and saves the new encoded batch back to storage when the send fails. init
 * should run before reporting so the WA implementation is registered and a first upload is
 * scheduled; lastReportTime is static state read and reset only by uploadLogServer.
 */
package com.elrinix.biubiu.base.stat;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.wireless.security.open.SecException;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.UuidHelper;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.http.HttpRequests;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.util.RuntimeUtils;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.xlib.encode.WsgEncodeManager;
import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.network.http.callback.BodyResponseCallback;
import com.uc.base.wa.WaEntry;
import com.uc.lux.api.ILux;
import com.uc.lux.api.ILuxBuilder;
import com.uc.lux.wa.ILuxWAConfig;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计上报器，负责组装并上报统计数据。
 */
public final class StatReporter {
    // 大于10时，上报logserver时附带一条应用存活时长事件
    public static long lastReportTime = 0L;

    /**
     * Sets up the WA app with the WaUploader singleton, wraps it in a LuxWAImpl with the config
     * below, and adds that to LuxSdkImpl. It then asks for an upload one second later.
     */
    public static void init() {
        // 初始化WA
        com.uc.base.wa.app.WaApp.init(AppGlobals.getContext(), WaUploader.getInstance());

        // 初始化统计
        com.uc.lux.wa.LuxWAImpl waLux = new com.uc.lux.wa.LuxWAImpl(AppGlobals.getContext(), new ILuxWAConfig() {
            @Override
            public void assertFail(String assertInfo) {
                // Assertion failures reported by the SDK go to AssertUtil with a false condition,
                // so the check always fails and carries the SDK's message.
                AssertUtil.check(false, assertInfo);
            }

            @Override
            public String getLt() {
                // The same "biubiu" value is also written as lt on every event in dispatchReport
                // and uploadLogServer.
                return "biubiu";
            }

            @Override
            public boolean isAutoDisableUploadByService() {
                return true;
            }

            @Override
            public com.uc.base.wa.app.WaApp getWaApplicationImpl() {
                // Returns the same WaUploader singleton that was passed to WaApp.init above.
                return WaUploader.getInstance();
            }
        });

        // 注册统计
        com.uc.lux.impl.LuxSdkImpl.getInstance().addLuxImpl(waLux);

        // 触发统计上报
        scheduleUpload(1);
    }

    /**
     * Returns the input unchanged when either argument is empty or the input is not exactly four
     * dot-separated word segments. On a match, the first two segments are kept and the last two
     * are replaced, e.g. "biu.home.0.0" with "list" gives "biu.home.list".
     */
    public static String replaceLastSegment(String paramValue, String replaceValue) {
        if (StringUtil.isEmpty(paramValue) || StringUtil.isEmpty(replaceValue)) {
            return paramValue;
        }
        String regex = "^(\\w+\\.)(\\w+\\.)(\\w+\\.)(\\w+)$";
        String newParamValue = "$1$2" + replaceValue;
        paramValue = paramValue.replaceAll(regex, newParamValue);
        return paramValue;
    }

    /**
     * Each call posts a new, independent upload. Repeated calls are not merged.
     */
    public static void scheduleUpload(int delayInSeconds) {
        final Runnable upload = new Runnable() {
            @Override
            public void run() {
                Logger.debug("WaImpl >upload start", "");
                WaEntry.tryUpload(1);
            }
        };
        // The delay is given in seconds and converted to milliseconds, e.g. 12 becomes 12000, and
        // the upload runs on thread 0.
        ThreadUtil.postDelayed(0, upload, delayInSeconds * 1000);
    }


    /**
     * 上报事件，事件操作为1012
     *
     * @param category 事件分类
     */
    public static void reportEvent(String category) {
        // Has no spm and no parameters, and goes through the five-argument reportFull.
        reportFull(category, "1012", null, null, null);
    }

    /**
     * 上报事件，事件操作为1010
     *
     * @param category 事件分类
     * @param map      事件信息
     */
    public static void reportEvent(String category, Map<String, String> map) {
        // The map is passed as is. Null or empty maps add no extra fields in dispatchReport.
        reportFull(category, "1010", null, null, map);
    }

    public static void reportEvent(String category, String action, Map<String, String> map) {
        // Calls the private overload directly, so the 103/12002 check in the public reportFull is
        // skipped and no extra upload is scheduled.
        reportFull(category, action, null, null, map, false);
    }

    public static void reportAsync(final String category, final String action, Map<String, String> map) {
        // Copies the map before handing it to another thread, so later changes by the caller do
        // not reach the report. A null or empty map gives an empty copy.
        final Map<String, String> params = new HashMap<>();
        if (!CollectionUtil.isMapEmpty(map)) {
            params.putAll(map);
        }
        // Runs on a pool thread first; reportFull then posts again to thread 0, where the builder
        // is actually filled.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                reportFull(category, action, null, null, params, false);
            }
        });
    }

    public static void reportAggregated(String category, String action, Map<String, String> map) {
        // Same as the three-argument reportEvent except that aggregation is true, which is passed
        // to RealTimeBuilder.
        reportFull(category, action, null, null, map, true);
    }

    /**
     * 上报事件，事件操作为2001
     *
     * @param spm   作为spm上报
     * @param spmUrl   作为spm-url上报
     * @param params 事件参数
     */
    public static void reportWithSpm(String category, String spm, String spmUrl, Map<String, String> params) {
        reportFull(category, "2001", spm, spmUrl, params);
    }

    public static void reportWithSpmPlay(String category, String spm, String spmUrl, Map<String, String> params) {
        // Same as reportWithSpm but with action 2201.
        reportFull(category, "2201", spm, spmUrl, params);
    }

    /**
     * 上报事件，事件操作为2101
     *
     * @param spm   作为spm上报
     * @param spmUrl   作为spm-url上报
     * @param params 事件参数
     */
    public static void reportWithSpmClick(String category, String spm, String spmUrl, Map<String, String> params) {
        reportFull(category, "2101", spm, spmUrl, params);
    }

    public static void reportNetworkMonitor(Map<String, String> map) {
        // Uses the non-aggregated path with category "network". dns_monitor below differs only in
        // its action.
        reportEvent("network", "network_monitor", map);
    }

    public static void reportDnsMonitor(Map<String, String> map) {
        reportEvent("network", "dns_monitor", map);
    }

    public static void reportPlayStart(String itemId, String recoId) {
        // Nothing is reported for an empty itemId. recoId is put as given, even when null or
        // empty.
        if (StringUtil.isNotEmpty(itemId)) {
            Map<String, String> extInfo = new HashMap<>();
            extInfo.put("item_id", itemId);
            extInfo.put("reco_id", recoId);
            // Goes through the five-argument reportFull, so this 103/12002 event also schedules an
            // upload 12 seconds later.
            reportFull("103", "12002", null, null, extInfo);
            Logger.warn("playVideostat", "播放开始:" + extInfo);
        }
    }

    public static void reportPlayEnd(final String itemId, final float playTm, final String recoId) {
        if (StringUtil.isNotEmpty(itemId)) {
            // The map is built inside the runnable, on thread 0, before reportFull posts the WA
            // report to thread 0 again.
            ThreadUtil.post(0, new Runnable() {
                @Override
                public void run() {
                    Map<String, String> extInfo = new HashMap<>();
                    extInfo.put("item_id", itemId);
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    // Formats with one decimal place, e.g. 12.345f becomes "12.3".
                    extInfo.put("play_tm", decimalFormat.format(playTm));
                    extInfo.put("reco_id", recoId);
                    reportFull("103", "12003", null, null, extInfo);
                    Logger.error("playVideostat", "播放结束 播放总时长:" + extInfo);
                    // The same fields are also sent to the logserver, together with any pending
                    // batch.
                    uploadLogServer("103", "12003", extInfo);
                }
            });
        }
    }


    /**
     * Uses the same 103/12003 codes as reportPlayEnd. The two reports differ only in their keys:
     * load_tm and finish_per here, play_tm there.
     */
    public static void reportPlayFinish(final float finishPer, final String itemId, final float loadTm, final String recoId) {
        if (StringUtil.isNotEmpty(itemId)) {
            ThreadUtil.post(0, new Runnable() {
                @Override
                public void run() {
                    // Two decimal places, e.g. a finishPer of 0.756f becomes "0.76".
                    DecimalFormat decimalFormat2bit = new DecimalFormat("0.00");
                    Map<String, String> extInfo = new HashMap<>();
                    extInfo.put("item_id", itemId);
                    extInfo.put("load_tm", decimalFormat2bit.format(loadTm));
                    extInfo.put("finish_per", decimalFormat2bit.format(finishPer));
                    extInfo.put("reco_id", recoId);
                    reportFull("103", "12003", null, null, extInfo);
                    Logger.error("playVideostat", "播放结束 播放完成率:" + extInfo);
                    uploadLogServer("103", "12003", extInfo);
                }
            });
        }
    }

    /**
     * 上报事件，事件操作为1007
     *
     * @param category 事件分类
     * @param spm     作为spm上报
     */
    public static void reportOperation(String category, String spm, Map<String, String> map) {
        reportFull(category, "1007", spm, null, map);
    }

    /**
     * 上报分类104、事件操作2101的事件
     *
     * @param action 作为spm上报，为空时不上报
     * @param itemId 内容id
     */
    public static void reportItemClick(String action, String itemId) {
        // An empty action means nothing is reported. An empty itemId only leaves out item_id.
        if (StringUtil.isNotEmpty(action)) {
            Map<String, String> extInfo = new HashMap<>();
            if (StringUtil.isNotEmpty(itemId)) {
                extInfo.put("item_id", itemId);
            }
            reportFull("104", "2101", action, null, extInfo);
        }
    }

    public static void reportPlayOrShare(boolean isPlay, boolean isInputBiu, String from) {
        String actionCode = null;
        // Only "push" (107) and "share" (106) are reported. Any other from, including null,
        // returns without sending anything.
        if (StringUtil.isEqual("push", from)) {
            actionCode = "107";
        } else if (StringUtil.isEqual("share", from)) {
            actionCode = "106";
        }

        if (StringUtil.isEmpty(actionCode)) {
            return;
        }
        Map<String, String> extInfo = new HashMap<>();
        if (isInputBiu) {
            extInfo.put("in_biu", "1");
        }
        // isPlay picks between the play page spm and the home page spm. The map goes only to the
        // logserver, not through the Lux path.
        extInfo.put("spm", isPlay ? "biu.play.0.0" : "biu.home.0.0");
        uploadLogServer(actionCode, "2201", extInfo);
    }

    /**
     * 上报统计事件，若是视频开始播放事件（103/12002），则12秒后触发一次统计上报。
     *
     * @param category
     *            上报事件的分类。
     * @param action
     *            上报的事件代码。
     * @param spm
     *            作为spm上报
     * @param spmUrl
     *            作为spm-url上报
     * @param map
     *            扩展参数
     */
    public static void reportFull(String category, String action, String spm, String spmUrl, Map<String, String> map) {
        // The report is posted before the check, so the scheduled upload starts after the event
        // has been queued on thread 0.
        reportFull(category, action, spm, spmUrl, map, false);

        boolean isPlayVideoStart = (category.equals("103")
                && action.equals("12002"));
        if (isPlayVideoStart) {
            scheduleUpload(12);
        }
    }

    /**
     * Every Lux report passes through here, so building and committing always happen on thread 0.
     * buildByEvent is passed as false.
     */
    private static void reportFull(final String category, final String action, final String spm, final String spmUrl,
                                   final Map<String, String> map, final boolean aggregation) {
        ThreadUtil.post(0, new Runnable() {
            @Override
            public void run() {
                dispatchReport(category, action, spm, spmUrl, map, false, aggregation);
            }
        });
    }

    /**
     * Fills one LuxBuilder per event: type, category, action, priority, the caller's fields, then
     * the common fields. It then runs the builder through the registry's interceptors and commits
     * it.
     */
    private static void dispatchReport(String category, String action,
                                       String spm, String spmUrl, Map<String, String> map,
                                       boolean buildByEvent, boolean aggregation) {
        com.uc.lux.impl.LuxBuilder luxBuilder = com.uc.lux.impl.LuxBuilder.create();
        // The inner builders are created only for their effect on luxBuilder; only the
        // RealTimeBuilder reference is kept.
        luxBuilder.new TypeBuilder(com.uc.lux.api.LuxTypes.waType);
        luxBuilder.new CategoryBuilder(category);
        luxBuilder.new ActionBuilder(action);
        luxBuilder.new PriorityBuilder();
        // params is the handle used for every field added below; aggregation comes from the
        // caller.
        com.uc.lux.impl.LuxBuilder.RealTimeBuilder params = luxBuilder.new RealTimeBuilder(aggregation);
        if (buildByEvent) {
            com.uc.lux.impl.LuxBuilder.setAggType(luxBuilder, "type_agg_build_by_event");
        }

        // spm and spm-url are added only when non-empty, before the caller's map.
        if (StringUtil.isNotEmpty(spm)) {
            params.addStat("spm", spm);
        }

        if (StringUtil.isNotEmpty(spmUrl)) {
            params.addStat("spm-url", spmUrl);
        }

        // The caller's entries use addStat, while the common fields after this use addStatDirect.
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params.addStat(entry.getKey(), entry.getValue());
            }
        }
        params.addStatDirect("lt", "biubiu");
        // 加入sessionID。
        params.addStatDirect("sessionid", UuidHelper.getUuid());
        String networkType = NetworkUtil.getNetworkType();
        params.addStatDirect("real_nw", networkType);
        params.addStatDirect("act_tm", String.valueOf(System.currentTimeMillis()));

        //用户信息
        String userID = AccountManager.getInstance().getAccountId();
        // user_id is added only when an account id is present.
        if (StringUtil.isNotEmpty(userID)) {
            params.addStatDirect("user_id", userID);
        }

        // 依次经过拦截器处理，再交给对应类型的统计实现提交
        ILuxBuilder builder = luxBuilder;
        com.uc.lux.impl.LuxRegistry dispatcher = com.uc.lux.impl.LuxRegistry.getInstance();
        Map<String, String> statMap = builder.getStatMap();
        // When the stat map holds the marker key, the interceptors are skipped and the marker is
        // removed so it is not committed. Otherwise each interceptor runs in registry order and
        // may return a different builder.
        if (!statMap.containsKey("ingnore_intercept")) {
            for (int i = 0; i < dispatcher.interceptors.size(); i++) {
                builder = dispatcher.interceptors.get(i).intercept(builder);
                // A null builder from any interceptor stops the chain and drops the event, since
                // the commit below needs a non-null builder.
                if (builder == null) {
                    break;
                }
            }
        } else {
            statMap.remove("ingnore_intercept");
        }
        if (dispatcher.luxImpls != null && builder != null) {
            // The implementation is looked up by the type of the builder that is finally
            // committed, which an interceptor may have replaced. When no implementation exists for
            // that type, the event is dropped.
            ILux lux = dispatcher.luxImpls.get(builder.getType());
            if (lux != null) {
                lux.commit(builder);
            }
        }
    }

    // 保存未发送成功的日志，下次上报时一并发送
    private static void saveLogs(String logs) {
        // Keeps a single pending entry: each save overwrites the previous one. commit writes
        // synchronously on the calling thread.
        SharedPreferences.Editor editor = SharedPreferenceHelper.getInstance(AppGlobals.getContext(),
                SharedPreferenceHelper.SpFile.APP_LOGSERVER).preferences.edit();
        editor.putString("logserver_logs", logs);
        editor.commit();
    }

    /**
     * 上报到logserver，并附带上次未发送成功的日志
     */
    public static void uploadLogServer(String category, String action, Map<String, String> extInfo) {
        Logger.error("logserver:", "logServerStat evct:" + category + ", evac=" + action);
        // Common URL parameters are added to the stats URL for every upload.
        String logServerUrl = CommonParamsFacade.addCommonParams(ApiUrls.statsUrl);
        String result = null;
        // Category 109 skips reading the pending batch, so it stays stored for the next upload
        // with any other code.
        if (!category.equals("109")) {
            SharedPreferenceHelper preferenceHelper
                    = SharedPreferenceHelper.getInstance(AppGlobals.getContext(),
                    SharedPreferenceHelper.SpFile.APP_LOGSERVER);
            // The pending batch is read and the whole file is then cleared, so the stored batch is
            // consumed even if decoding below fails.
            result = preferenceHelper.getString("logserver_logs");
            preferenceHelper.preferences.edit().clear().apply();
            try {
                WsgEncodeManager encodeManager = WsgEncodeManager.getInstance();
                // The stored value is Base64 text. After decoding, the first
                // WsgEncodeManager.version bytes form a header and the remaining bytes are
                // decrypted. A decode or decrypt failure leaves an empty result.
                if (TextUtils.isEmpty(result)) {
                    result = "";
                } else {
                    byte[] data = Base64.decode(result, 0);
                    byte[] bytes1 = null;
                    if (data == null) {
                        result = "";
                    } else {
                        if (encodeManager.config == null) {
                            // Thrown before result is replaced, so the catch below leaves the raw
                            // Base64 text in result. The JSON parse that follows then fails, and
                            // the upload carries only the new items.
                            throw new SecException("wsg not init success", -1);
                        }

                        if (data != null && data.length >= WsgEncodeManager.version) {
                            // A value exactly as long as the header has no body, so it decodes to
                            // nothing.
                            if (data.length == WsgEncodeManager.version) {
                                bytes1 = null;
                            } else {
                                byte[] bytes = new byte[WsgEncodeManager.version];
                                System.arraycopy(data, 0, bytes, 0, bytes.length);
                                // The identifier passed to the decrypt call is read from the
                                // header bytes with readShort.
                                String identifier = String.valueOf(WsgEncodeManager.readShort(bytes));
                                if (identifier == null) {
                                    bytes1 = null;
                                } else {
                                    // The decrypt call uses the configured sceneId as its auth
                                    // code and the bytes after the header as its data.
                                    String authCode = encodeManager.config.sceneId;
                                    byte[] bytes3 = new byte[data.length - WsgEncodeManager.version];
                                    System.arraycopy(data, WsgEncodeManager.version, bytes3, 0, bytes3.length);
                                    bytes1 = encodeManager.staticDataEncryptComp.staticBinarySafeDecryptNoB64(
                                            16, identifier, bytes3, authCode);
                                }
                            }
                        }

                        if (bytes1 == null) {
                            result = "";
                        } else {
                            result = new String(bytes1);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        JSONArray items = null;
        // Only an "items" array inside a JSON object is reused. A missing key or bad JSON falls
        // back to an empty array, so the new event is still sent.
        if (StringUtil.isNotEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                items = json.getJSONArray("items");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (items == null) {
            items = new JSONArray();
        }
        try {
            JSONObject data = new JSONObject();
            JSONObject logs = new JSONObject();
            logs.put("lt", "biubiu");
            logs.put("ev_ct", category);
            logs.put("ev_ac", action);

            // Each item gets a fresh req_id and the current time in milliseconds.
            logs.put("req_id", UuidHelper.randomUuid());
            logs.put("act_tm", String.valueOf(System.currentTimeMillis()));
            String processName = RuntimeUtils.getProcessTag(AppGlobals.getContext());
            logs.put("pro_in", processName);

            // extInfo entries are put after the base fields, so a key such as ev_ct in extInfo
            // would replace that base value.
            if (extInfo != null && extInfo.size() > 0) {
                Iterator<Map.Entry<String, String>> iterator = extInfo.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    logs.put(entry.getKey(), entry.getValue());
                }
            }
            items.put(logs);

            // Adds an app-time item when lastReportTime holds an earlier time. apptm is the
            // elapsed time in seconds, e.g. 90500 ms gives "90.5". lastReportTime is then reset,
            // so the next interval starts from this upload.
            if (lastReportTime > 10L) {
                JSONObject jh = new JSONObject();
                jh.put("lt", "biubiu");
                jh.put("ev_ct", "108");
                jh.put("ev_ac", "19999");
                jh.put("req_id", UuidHelper.randomUuid());
                logs.put("act_tm", String.valueOf(System.currentTimeMillis()));
                logs.put("pro_in", processName);
                float living = (System.currentTimeMillis() - lastReportTime) / 1000.0F;
                lastReportTime = System.currentTimeMillis();
                jh.put("apptm", String.valueOf(living));
                items.put(jh);
            }

            // The whole batch, pending items plus new ones, is wrapped as {"items": [...]} and
            // encoded as a string with type Internal.
            JSONObject jo = new JSONObject();
            jo.put("items", items);
            Logger.error("logserver size", "" + items.length());
            String encry = WsgEncodeManager.getInstance().encodeString(jo.toString(),
                    WsgEncodeManager.Type.Internal);
            // The request body is a JSON object whose only field, "data", holds the encoded
            // string.
            data.put("data", encry);
            // finalData is the encoded batch. saveLogs stores it on failure, and the next upload
            // reads it back through the decode path above.
            final String finalData = encry;

            HttpRequests.postJson(logServerUrl, data.toString())
                    .build().enqueue(new BodyResponseCallback() {
                @Override
                public void onSuccess(Object response, int resultCode) {
                    String body = (String) response;
                    try {
                        if (StringUtil.isNotEmpty(body)) {
                            JSONObject jo = new JSONObject(body);
                            int ret = jo.optInt("ret");
                            // Only ret 2000 counts as success. Any other ret, an empty body or a
                            // body that is not JSON saves the batch for the next upload.
                            if (ret == 2000) {
                                Logger.error("logserver", "success");
                            } else {
                                saveLogs(finalData);
                            }
                        } else {
                            saveLogs(finalData);
                        }
                    } catch (JSONException e) {
                        Logger.error("logserver error", e.getMessage());
                        saveLogs(finalData);
                    }
                }

                @Override
                public void onFail(Exception ex) {
                    Logger.error("logserver onFail", ex.getMessage());
                    // On a failed request the same encoded batch is saved for the next upload.
                    saveLogs(finalData);
                }
            });
        } catch (JSONException e) {
            // A JSON error in building the batch, or a SecException from encoding, only logs, and
            // no request is sent.
            Logger.error("logserver error", e.getMessage());
        } catch (SecException e) {
            Logger.error("logserver error", e.getMessage());
        }
    }
}
