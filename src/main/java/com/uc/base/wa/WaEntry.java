/*
 * Collects statistics events and uploads them. stat is the entry point: it applies per-event
 * sampling, then either stores the data in a per-category cache or, when UploadOptions.upload is
 * false, sends it at once through a BaseUploadCallback that re-queues it on failure. Caches are
 * created lazily in one shared map under its own lock, and a related category's cache is always
 * built first. uploadForCategory registers a broadcast receiver, loads config, backdates upload
 * timing and ends by marking initialisation finished. Upload triggers flush pending stats in
 * batches, then either run doUpload, which throttles by interval and mobile quota, or flush
 * components. Two callbacks turn upload results into saved quota, timing, failure counts and
 * self-report stats.
 */
package com.uc.base.wa;

import android.content.IntentFilter;
import android.os.Looper;
import android.util.Log;

import com.uc.base.wa.app.WaApp;
import com.uc.base.wa.cache.CacheData;
import com.uc.base.wa.cache.CacheDataMap;
import com.uc.base.wa.cache.CacheFactory;
import com.uc.base.wa.cache.CacheManager;
import com.uc.base.wa.cache.DoubleStat;
import com.uc.base.wa.cache.ListenerRegistry;
import com.uc.base.wa.cache.StatItemInfo;
import com.uc.base.wa.cache.StatValue;
import com.uc.base.wa.cache.WaCacheInterface;
import com.uc.base.wa.cache.WaCacheItemInterface;
import com.uc.base.wa.cache.WaOperStrategyInterface;
import com.uc.base.wa.component.ComponentHub;
import com.uc.base.wa.config.AggregateConfig;
import com.uc.base.wa.config.ConfigManager;
import com.uc.base.wa.config.EventConfig;
import com.uc.base.wa.config.WaIpcHelper;
import com.uc.base.wa.config.WaSetting;
import com.uc.base.wa.net.WaNet;
import com.uc.base.wa.thread.WaThreadHelper;
import com.uc.base.wa.util.WaUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WaEntry {
    /**
     * One cache per category name, shared by all threads; every read and insert happens inside
     * synchronized (cacheMap) in getCacheHolder.
     */
    private static HashMap<String, WaCacheInterface> cacheMap;
    /**
     * Marks each protocol body with its log type under key "lt"; both cache adapters in stat pass
     * it to IWaItem.onFillProtocolBodyData.
     */
    static IWaItem.IWaProtocolHelper protocolHelper = null;

    static {
        // Runs the library's init check before the map and helper exist, so loading this class
        // goes through the same check as every entry method.
        WaApp.checkInit();
        cacheMap = new HashMap<String, WaCacheInterface>();
        protocolHelper = new IWaItem.IWaProtocolHelper() {
            public final void buildPv(HashMap<String, String> pv) {
                pv.put("lt", "pv");
            }
            public final void buildEv(HashMap<String, String> ev) {
                ev.put("lt", "ev");
            }
            public final void buildSt(HashMap<String, String> st) {
                st.put("lt", "st");
            }
            public final void buildAssigned(HashMap<String, String> assigned, String logType) {
                assigned.put("lt", logType);
            }
        };
    }

    /**
     * Returns the category's cache, creating it on first use, paired with item info built from
     * that cache and the caller's strategy; the cache is reused but the info is rebuilt on every
     * call.
     */
    private static CacheHolder getCacheHolder(String waCategory, WaOperStrategyInterface cacheTypePairs) {
        WaApp.checkInit();
        WaCacheInterface cache = null;
        StatItemInfo info = null;
        synchronized (cacheMap) {
            cache = cacheMap.get(waCategory);
            if (cache == null) {
                String feedTo = ConfigManager.findConfig(waCategory).relatedCategory;
                if (feedTo != null) {
                    // A category that feeds another needs the other cache to exist first. The
                    // recursive call re-enters the same monitor, which Java allows, so the related
                    // cache is already in cacheMap when setRelatedCache reads it.
                    getCacheHolder(feedTo, null);
                }
                cache = CacheFactory.createCache(waCategory);
                cacheMap.put(waCategory, cache);
                if (feedTo != null) {
                    cache.setRelatedCache(cacheMap.get(feedTo));
                }
            }
            // Built under the lock so the item info always pairs with the cache instance just read
            // or stored.
            info = CacheFactory.createItemInfo(waCategory, cache, cacheTypePairs);
        }
        return new CacheHolder(cache, info);
    }

    /**
     * Passed unchanged to AggregateConfig.set as the per-minute record setting.
     */
    public enum AggTmCfg {
        DISABLE,
        END
    }

    /**
     * Hands the dimensions, calculated fields, per-minute setting and pipe characters to
     * AggregateConfig in one call.
     */
    public static void setAggregateConfig(String[] dimension, String[] calculate, AggTmCfg recordPerMinute, String[] pipeChars) {
        AggregateConfig.set(dimension, calculate, recordPerMinute, pipeChars);
    }

    public static void registerItemListener(DefaultWaItem listener) {
        ListenerRegistry.register(listener);
    }

    public static void setTester(IWaTester tester) {
        ConfigManager.setTester(tester);
    }

    public static void setUploadingStateProvider(IWaTester.IUploadingStateProvider uploadingState) {
        ConfigManager.setUploadingStateProvider(uploadingState);
    }

    public static void uploadForCategory(String category) {
        // Register once for broadcasts that disable categories from other processes
        if (WaIpcHelper.receiver == null) {
            // The action is registered on the app context. A RuntimeException from
            // registerReceiver is only logged, so initialisation still continues, and because the
            // receiver field stays set, later calls do not try again.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.UCMobile.intent.action.DISABLE_WA_CATEGORY");
            WaIpcHelper.receiver = new WaIpcHelper.WaBroadcastReceiver();
            try {
                WaApp.getContext().registerReceiver(WaIpcHelper.receiver, filter);
            } catch (RuntimeException e) {
                Log.e("WaIpcHelper", "", e);
            }
        }
        // Loads configuration for the category before the timing and disabled-category steps below
        // read it.
        ConfigManager.init(category);
        // Despite its name this holds the upload interval for the current network type, mobile or
        // wifi.
        long lastConfigTime = WaApp.getEnv().isMobile() ? WaSetting.getMobileUploadInterval() : WaSetting.getWifiUploadInterval();
        // Backdates WaNet's last upload so that time measured from it already counts as interval
        // minus delay: an interval of 600000 ms and a delay of 60000 ms give now − 540000, so
        // 540000 ms appear elapsed at once.
        long delay = System.currentTimeMillis() - lastConfigTime + WaSetting.getUploadDelay();
        WaNet.setLastUploadTime(delay);
        // Categories disabled by another process are applied only when present; null leaves the
        // current set untouched.
        String disabled = WaIpcHelper.getDisabledCategories();
        if (disabled != null) {
            ConfigManager.setDisabledCategories(disabled);
        }
        // Marks initialisation finished only after config, timing and disabled categories are in
        // place.
        WaApp.onInitFinished();
    }

    public static void setCategoryConfig(String category, ConfigManager config) {
        if (config.relatedCategory == null) {
            category.contains("_");
        }
        // The stored config's relatedCategory decides which cache getCacheHolder later links this
        // category's cache to.
        ConfigManager.putConfig(category, config);
    }

    /**
     * Forces upload true, which in stat selects the branch that stores or splits the data, not the
     * immediate-send branch.
     */
    public static void statNow(String waCategory, IWaItem item, StatBuilder data, String... pairs) {
        UploadOptions uploadOptions = new UploadOptions();
        uploadOptions.upload = true;
        stat(waCategory, uploadOptions, item, data, pairs);
    }

    public static void statWithItem(String waCategory, IWaItem item, StatBuilder data, String... pairs) {
        // Same as statNow. stat uses it to re-queue data, including data whose immediate send
        // failed.
        statNow(waCategory, item, data, pairs);
    }

    public static void statDefaultItem(String waCategory, StatBuilder data, String... pairs) {
        // Uses the shared default item, so every self-report stat in this class takes the cached
        // path with it.
        statNow(waCategory, IWaItem.DefaultItem.get(), data, pairs);
    }

    /**
     * Works in two phases: sampling sets sampleDropReason from the event's config, then kept data
     * is sent now when uploadOptions.upload is false or cached when it is true. A null item drops
     * the data on both paths, with a logged Throwable only on the immediate one.
     */
    public static void stat(String waCategory, UploadOptions uploadOptions, IWaItem item, StatBuilder data, String... pairs) {
        int sampleDropReason = 0;
        {
            EventConfig eventConfig = null;
            // With null data or invalid cache data no event config is found, so no sampling
            // applies and the data is kept.
            if (data != null) {
                CacheData cacheData = data.cacheData;
                if (cacheData.isValid()) {
                    ConfigManager configs = ConfigManager.getConfig(waCategory);
                    HashMap<String, String> cachedData = cacheData.getFields();
                    String ev_ct = cachedData.get("ev_ct");
                    // Looks the event up by its ev_ct and ev_ac fields, then falls back to the
                    // category's own eventConfigs keyed as ct#ac; for example ev_ct status and
                    // ev_ac flush give status#flush.
                    eventConfig = ConfigManager.findEventConfig(waCategory, ev_ct,
                            cachedData.get("ev_ac"));
                    if (eventConfig == null) {
                        String eventKey = ev_ct + "#" + cachedData.get("ev_ac");
                        eventConfig = configs.eventConfigs.get(eventKey);
                    }
                }
            }
            if (eventConfig != null) {
                // 0 keeps the event unmarked when there is no rule or its rate is below 1, 1 keeps
                // it when the rule's target matches, and 2 leaves the decision to the random draw
                // in sample().
                int sampleResult = 0;
                EventConfig.EventRule.SampleRule sampleRule = eventConfig.getSampleRule();
                if (sampleRule == null) {
                    sampleResult = 0;
                } else if (sampleRule.rate < 1) {
                    sampleResult = 0;
                } else if (EventConfig.EventRule.matches(sampleRule.target)) {
                    sampleResult = 1;
                } else {
                    sampleResult = 2;
                }
                switch (sampleResult) {
                    case 0:
                        sampleDropReason = 0;
                        break;
                    case 1:
                        // An event config is set only when data is non-null, so these puts never
                        // hit a null builder. The seed and rate 1 record that the event was kept
                        // by a target match.
                        data.put("ev_sd", EventConfig.EventRule.getSampleSeed());
                        data.put("ev_sr", "1");
                        sampleDropReason = 0;
                        break;
                    case 2:
                        EventConfig.EventRule.SampleRule s = eventConfig.getSampleRule();
                        // A failed draw sets reason 1 and breaks. A passing draw records the
                        // rule's rate in ev_sr and falls through to default, which resets the
                        // reason to 0, so the event is kept.
                        if (!s.sample()) {
                            sampleDropReason = 1;
                            break;
                        } else {
                            if (data != null && !data.isEmpty()) {
                                data.put("ev_sr", String.valueOf(s.rate));
                            }
                        }
                    default:
                        sampleDropReason = 0;
                        break;
                }
                // The handler is called for every event that has a config, including one the draw
                // just dropped. It runs after the sampling tags were added, so it sees ev_sd and
                // ev_sr.
                if (eventConfig.handler != null) {
                    eventConfig.handler.onEvent(waCategory, data, eventConfig);
                }
            }
        }
        // Only reason 1, from a failed sample draw, discards the data here.
        if (sampleDropReason == 0) {
            boolean upload = uploadOptions.upload;
            boolean realtime = uploadOptions.realtime;
            final IRealtimeStatCallback callback = uploadOptions.callback;
            // upload false is the immediate path. Nothing is sent or queued when uploads are
            // disabled or when the caller is already on the WA handler's looper.
            if (!upload) {
                if (!ConfigManager.isUploadDisabled()) {
                    if (WaThreadHelper.getWaHandlerLooper() != Looper.myLooper()) {
                        BaseUploadCallback baseUploadCallback;
                        // Quota is tracked only on mobile. The new quota is the stored quota plus
                        // whatever ConfigManager grants for the time since the last upload, or for
                        // 0 ms when none is recorded.
                        boolean quotaEnabled = WaApp.getEnv().isMobile();
                        long lastUploadTime = System.currentTimeMillis();
                        long previousUploadTime = WaSetting.getLastUploadTime();
                        long diff = previousUploadTime > 0 ? lastUploadTime - previousUploadTime : 0L;
                        long quota = WaSetting.getQuota() + ConfigManager.getQuotaIncrement(diff);
                        // The realtime callback is told the result first. On failure the data is
                        // re-queued through statWithItem so it is not lost; on success a counter
                        // is bumped, which StatUploadCallback later reports as sv_lg_lns and
                        // subtracts back out.
                        baseUploadCallback = new BaseUploadCallback(quota, lastUploadTime, quotaEnabled) {
                            public final void onUploadFinished(int retcode, int size, float ratio, Object obj) {
                                super.onUploadFinished(retcode, size, ratio, obj);
                                if (null != callback) {
                                    callback.onRealtimeStatFinished(retcode);
                                }
                                if (retcode != 0) {
                                    statWithItem(waCategory, item, data, pairs);
                                } else {
                                    ComponentHub.Holder.INSTANCE.addCount("E5FFFDF082B7E88B73195E0ED684035D", 1L);
                                }
                            }
                        };
                        if (item == null) {
                            Log.e("gzm_wa_WaEntry", "", new Throwable());
                        } else {
                            CacheData toStat = null;
                            if (data != null) {
                                toStat = data.cacheData;
                            }
                            final CacheData finalNewData = toStat;
                            CacheHolder cacheHolder = getCacheHolder(waCategory, item);
                            // The adapter exposes the item to the cache and reads the category's
                            // app name when the protocol body is filled, not when the adapter is
                            // created.
                            cacheHolder.cache.uploadData(new WaCacheItemInterface() {
                                public final String getData(String key) {
                                    return item.getData(key);
                                }

                                public final void onFillProtocolBodyData(HashMap<String, String> src) {
                                    String appName = ConfigManager.getConfig(waCategory).appName;
                                    item.onFillProtocolBodyData(protocolHelper, src, appName);
                                }
                            }, baseUploadCallback, realtime, cacheHolder.strategy, finalNewData, pairs);
                        }
                    }
                }
            } else if (item != null) {
                // Cached path: when the data carries typed maps, each map entry is split off and
                // re-sent on its own through statWithItem; otherwise the whole data is stored with
                // putData.
                CacheHolder cacheHolder = getCacheHolder(waCategory, item);
                CacheData cacheData = null;
                if (data != null) {
                    cacheData = data.cacheData;
                }
                if (cacheData != null && cacheData.isValid() && cacheData.hasDataMap()) {
                    HashMap<String, String> cachedData = cacheData.getFields();
                    CacheDataMap dataMap = cacheData.getDataMap();
                    if (dataMap.hasStrings()) {
                        for (Map.Entry<String, String> entry : dataMap.getStrings().entrySet()) {
                            // The entry key is rebuilt through KeyFormatter against the original
                            // data's fields, so each aggregated entry becomes one stat under its
                            // resolved name. A null key still sends a fresh builder with nothing
                            // added.
                            String key = KeyFormatter.parse(entry.getKey()).apply(cachedData).format();
                            StatBuilder builder = new StatBuilder();
                            String value = entry.getValue();
                            if (key != null) {
                                builder.cacheData.aggregated = true;
                                CacheDataMap target = builder.cacheData.getDataMap();
                                if (target != null && key != null && value != null) {
                                    target.getStrings().put(key, value);
                                }
                            }
                            statWithItem(waCategory, item, builder, pairs);
                        }
                    }
                    if (dataMap.hasDoubles()) {
                        for (Map.Entry<String, DoubleStat> entry : dataMap.getDoubles().entrySet()) {
                            String key = KeyFormatter.parse(entry.getKey()).apply(cachedData).format();
                            StatBuilder builder = new StatBuilder();
                            double value = entry.getValue().value;
                            if (key != null) {
                                builder.cacheData.aggregated = true;
                                CacheDataMap target = builder.cacheData.getDataMap();
                                // Each double is re-sent as a new DoubleStat built from its value
                                // alone, with 1 as the second argument; no other field of the
                                // entry's DoubleStat is copied.
                                Double d = value;
                                if (target != null && key != null && d != null) {
                                    CacheDataMap.putDouble(target, key, new DoubleStat(d, 1));
                                }
                            }
                            statWithItem(waCategory, item, builder, pairs);
                        }
                    }
                    if (dataMap.hasValues()) {
                        for (Map.Entry<String, StatValue> entry : dataMap.getValues().entrySet()) {
                            String rawKey = entry.getKey();
                            StatValue value = entry.getValue();
                            String key = KeyFormatter.parse(rawKey).apply(cachedData).format();
                            // Values keep their count and max, and the resolved key is passed to
                            // putValue even when it is null.
                            statWithItem(waCategory, item, new StatBuilder().putValue(key, value.value, value.count, value.max), pairs);
                        }
                    }
                    if (dataMap.hasLongs()) {
                        for (Map.Entry<String, Long> entry : dataMap.getLongs().entrySet()) {
                            String key = KeyFormatter.parse(entry.getKey()).apply(cachedData).format();
                            StatBuilder builder = new StatBuilder();
                            long value = entry.getValue().longValue();
                            if (key != null) {
                                builder.cacheData.aggregated = true;
                                // Plain longs are set with putLong, while the long-sum loop below
                                // uses addLong, so the two kinds stay distinct in each new
                                // builder.
                                CacheDataMap.putLong(builder.cacheData.getDataMap(), key, Long.valueOf(value));
                            }
                            statWithItem(waCategory, item, builder, pairs);
                        }
                    }
                    if (dataMap.hasLongSums()) {
                        for (Map.Entry<String, Long> entry : dataMap.getLongSums().entrySet()) {
                            String key = KeyFormatter.parse(entry.getKey()).apply(cachedData).format();
                            StatBuilder builder = new StatBuilder();
                            long value = entry.getValue().longValue();
                            if (key != null) {
                                builder.cacheData.aggregated = true;
                                CacheDataMap.addLong(builder.cacheData.getDataMap(), key, Long.valueOf(value));
                            }
                            statWithItem(waCategory, item, builder, pairs);
                        }
                    }
                } else {
                    // Data without typed maps, or with none at all, is stored as one cached record
                    // for the item.
                    cacheHolder.cache.putData(new WaCacheItemInterface() {
                        public final String getData(String key) {
                            return item.getData(key);
                        }

                        public final void onFillProtocolBodyData(HashMap<String, String> src) {
                            String appName = ConfigManager.getConfig(waCategory).appName;
                            item.onFillProtocolBodyData(protocolHelper, src, appName);
                        }
                    }, cacheHolder.strategy, cacheData, pairs);
                }
            }
        }
    }

    /**
     * Pairs a cache with the item info built for one stat call; getCacheHolder produces both
     * inside one locked section.
     */
    private static final class CacheHolder {
        WaCacheInterface cache;
        StatItemInfo strategy;

        private CacheHolder(WaCacheInterface cache, StatItemInfo strategy) {
            this.cache = cache;
            this.strategy = strategy;
        }
    }

    public static void setListener(String categoryPqr, WaListenerInterface listener) {
        // A null listener is ignored rather than clearing one already registered.
        if (listener != null) {
            WaNet.setListener(categoryPqr, listener);
        }
    }

    public static boolean tryUpload(int type) {
        // Always returns true, because onUploadTrigger does. Flag 0 means neither a forced upload
        // nor an immediate flush.
        return onUploadTrigger(type, 0, null);
    }

    public static void uploadNow() {
        // Type 2 with flag 2 runs uploadAndReport with a synchronous component flush on the
        // caller's thread.
        onUploadTrigger(2, 2, null);
    }

    /**
     * Time of the last throttled flush of pending stats; the value -1 lets the first trigger
     * flush.
     */
    private static long lastFlushTime = -1;

    protected static boolean onUploadTrigger(int type, int flag, Object... objs) {
        WaApp.checkInit();
        // Pending flush stats are sent at most every five minutes unless forced
        boolean doFlush = true;
        // A pending mark from StatFlusher forces a flush and is cleared without touching
        // lastFlushTime. Otherwise a flush runs only when more than 300000 ms have passed since
        // the last one.
        if (StatFlusher.isPending()) {
            StatFlusher.clearPending();
        } else {
            long curTime = System.currentTimeMillis();
            if (curTime <= lastFlushTime + 300000) {
                doFlush = false;
            } else {
                lastFlushTime = curTime;
            }
        }
        if (doFlush) {
            HashMap<String, String> flushMap = StatFlusher.getPendingStats();
            if (flushMap.size() > 0) {
                Set<Map.Entry<String, String>> entrySet = flushMap.entrySet();
                int count = 0;
                HashMap<String, String> tempMap = null;
                if (entrySet != null && entrySet.size() > 0) {
                    tempMap = new HashMap<String, String>();
                    Iterator<Map.Entry<String, String>> iter = entrySet.iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        count++;
                        tempMap.put(entry.getKey(), entry.getValue());
                        // Sends a batch when it reaches 30 entries or the iterator is exhausted,
                        // then starts a new batch: 65 pending entries go out as 30, 30 and 5, each
                        // as a status/flush event in the wa category.
                        if (!(count < 30 && iter.hasNext())) {
                            statDefaultItem("wa", new StatBuilder().put("ev_ct", "status").put("ev_ac", "flush").putAll(tempMap), new String[0]);
                            tempMap.clear();
                            count = 0;
                        }
                    }
                }
            }
        }
        // Type 1 uploads files; 2, 4 and 8 flush components; 3, 5 and 9 flush and then upload. Any
        // other type gets only the stat flush above. The flag is passed on unchanged, so its bits
        // mean force in doUpload and immediate flush in uploadAndReport.
        switch (type) {
            case 1:
                doUpload(flag, objs);
                break;
            case 2:
                uploadAndReport(flag);
                break;
            case 3:
                scheduleUpload(flag);
                break;
            case 4:
                uploadAndReport(flag);
                break;
            case 5:
                scheduleUpload(flag);
                break;
            case 8:
                uploadAndReport(flag);
                break;
            case 9:
                scheduleUpload(flag);
                break;
        }
        return true;
    }

    /**
     * Returns true when uploads are disabled, false with no network or when throttled, and
     * otherwise the result of WaNet.upload. The parameter named type carries the flag bits: bit 1
     * forces the upload and lets objs[0] supply the service callback.
     */
    private static boolean doUpload(int type, Object... objs) {
        if (ConfigManager.isUploadDisabled()) {
            return true;
        }
        boolean forced = hasFlag(type, 1);
        IUploadServiceCallback callback = null;
        if (forced && objs != null && objs.length > 0) {
            callback = (IUploadServiceCallback) objs[0];
        }
        long now = System.currentTimeMillis();
        boolean wifi = WaApp.getEnv().isWifi();
        boolean mobile = WaApp.getEnv().isMobile();
        if (!wifi && !mobile) {
            return false;
        }
        long lastUploadTime = WaSetting.getLastUploadTime();
        long lastFailTime = WaSetting.getLastRetryTime();
        boolean doretry = false;
        long diff = 0L;
        // Within the minimum interval of the last recorded upload, only a forced call or one far
        // enough from WaNet's own last upload time goes on, and it counts as a retry when not on
        // wifi. With no recorded upload, diff stays 0 and there is no retry.
        if (lastUploadTime > 0) {
            long minInv = ConfigManager.getMinUploadInterval();
            diff = now - lastUploadTime;
            if (diff >= minInv) {
                doretry = false;
            } else {
                long netDiff = now - WaNet.getLastUploadTime();
                if (forced || netDiff >= minInv) {
                    doretry = !wifi;
                } else {
                    if (callback != null) {
                        callback.onUploadFinished(-1);
                    }
                    return false;
                }
            }
        }
        long diffFail = 0L;
        if (lastFailTime > 0) {
            diffFail = now - lastFailTime;
        }
        long quota = 0L;
        long limit;
        // On mobile the limit comes from the quota plus the increment for diff; for example stored
        // quota 1000 and an increment of 200 give getUploadLimit(1200). On wifi the quota stays 0
        // and the default limit applies.
        if (mobile) {
            quota = WaSetting.getQuota() + ConfigManager.getQuotaIncrement(diff);
            limit = ConfigManager.getUploadLimit(quota);
        } else {
            limit = WaSetting.getDefaultUploadLimit();
        }
        String fileDir = WaUtils.getFileDir(1);

        ArrayList<String> sharedFileDirs = new ArrayList<String>();
        // Type 1 is the main directory, already held in fileDir; every other configured type adds
        // its own directory to the shared list.
        for (int uploadType : ConfigManager.uploadTypes) {
            if (uploadType != 1) {
                sharedFileDirs.add(WaUtils.getFileDir(uploadType));
            }
        }
        // The callback captures quota, time, retry state and elapsed periods now, so the result is
        // accounted against the conditions at the moment of the request.
        return WaNet.upload(wifi, mobile, limit, doretry, fileDir,
                sharedFileDirs, forced, new StatUploadCallback(quota, now, doretry, wifi, mobile, diff, diffFail, callback, forced));
    }

    private static void uploadAndReport(int flag) {
        // Reports the worker thread's running time only once it exceeds 30000 ms, and only while
        // self stats are enabled.
        if (!ConfigManager.isSelfStatDisabled() && WaThreadHelper.getRunningDuration() > 30000L) {
            statDefaultItem("forced", new StatBuilder().put("sv_thread_time", String.valueOf(WaThreadHelper.getRunningDuration())), new String[0]);
        }
        // Flag bit 2 flushes components on the calling thread; without it the flush is posted to
        // the WA thread as task type 4. The CacheManager mark is set first in both cases.
        boolean flushNow = hasFlag(flag, 2);
        CacheManager.markFlushed(true);
        if (flushNow) {
            ComponentHub.Holder.INSTANCE.flush(true);
        } else {
            WaThreadHelper.postTask(4, new Runnable() {
                public final void run() {
                    ComponentHub.Holder.INSTANCE.flush(true);
                }
            });
        }
    }

    private static void scheduleUpload(int flag) {
        // Flushes first, then starts an unforced upload only when a network is active. The nested
        // onUploadTrigger repeats the stat-flush check, which skips unless a pending mark is set
        // or more than 300000 ms have passed since lastFlushTime.
        uploadAndReport(flag);
        if (WaApp.getEnv().getActiveNetwork() != null) {
            onUploadTrigger(1, 0, null);
        }
    }

    /**
     * Turns a finished file upload into saved timing and quota, trace-file housekeeping and
     * self-report stats. Its finally block always updates the failure counters and tells the
     * service callback, even after an early return.
     */
    private static final class StatUploadCallback implements IUploadCallback {
        /**
         * Quota available for this upload, already including the time-based increment; 0 on wifi.
         */
        private long quota;
        private long timestamp;
        private boolean isRetry;
        private boolean isWifi;
        private boolean isMobile;
        /**
         * Time since the previous recorded upload, 0 when none; reported as the upload period.
         */
        private long uploadPeriod;
        /**
         * Time since the last retry time, 0 when none; reported as the retry period.
         */
        private long retryPeriod;
        private IUploadServiceCallback serviceCallback;
        private boolean countFailures;

        public StatUploadCallback(long quota, long now, boolean doretry, boolean wifi, boolean mobile, long diff, long diffFail,
                IUploadServiceCallback callback, boolean forced) {
            // countFailures holds the forced flag.
            this.quota = quota;
            this.timestamp = now;
            this.isRetry = doretry;
            this.isWifi = wifi;
            this.isMobile = mobile;
            this.uploadPeriod = diff;
            this.retryPeriod = diffFail;
            this.serviceCallback = callback;
            this.countFailures = forced;
        }

        @Override
        public final void onUploadFinished(int retcode, int size, float ratio, Object obj) {
            File file = (File) obj;
            try {
                StatBuilder builder = new StatBuilder();
                // -1 means the upload did not take place: no stats are written, but finally still
                // passes -1 to the service callback. A success with size 0 likewise writes
                // nothing.
                if (retcode == -1) {
                    return;
                }
                if (retcode == 0) {
                    if (size == 0) {
                        return;
                    }
                    builder.put(isWifi ? "sv_wfup_period" : "sv_3gup_period",
                            String.valueOf(uploadPeriod));
                    // The uploaded file is moved into the trace directory under the request
                    // timestamp, then WaUtils.cleanFile is applied to every file there, including
                    // the new one.
                    String traceDir = ConfigManager.getTraceDir();
                    new File(traceDir).mkdirs();
                    String tracePath = traceDir + "/" + timestamp;
                    file.renameTo(new File(tracePath));
                    File[] files = new File(traceDir).listFiles();
                    if (files != null) {
                        for (File f : files) {
                            WaUtils.cleanFile(f);
                        }
                    }
                    if (isMobile) {
                        builder.put("sv_reaquota", String.valueOf(quota - size));
                        // Going over quota zeroes it and moves the last upload time past the
                        // timestamp by a penalty, so doUpload's interval check sees less time
                        // elapsed. For example quota 500 and size 700 give over 200, quota 0 and
                        // timestamp + getPenaltyTime(200); size 200 instead saves 300, capped at
                        // the maximum quota.
                        if (size > quota) {
                            long over = size - quota;
                            WaSetting.setQuota(0L);
                            WaSetting.setLastUploadTime(ConfigManager.getPenaltyTime(over) + timestamp);
                            builder.put("sv_ovequota", String.valueOf(over));
                        } else {
                            long savq = quota - size;
                            WaSetting.setQuota(savq > WaSetting.getMaxQuota() ? WaSetting.getMaxQuota() : savq);
                            WaSetting.setLastUploadTime(timestamp);
                            builder.put("sv_savquota", String.valueOf(savq));
                        }
                        // A non-retry upload on mobile reports the retry period and restarts the
                        // retry clock at this upload's timestamp.
                        if (!isRetry) {
                            builder.put(isWifi ? "sv_wfrup_period" : "sv_3grup_period",
                                    String.valueOf(retryPeriod));
                            WaSetting.setLastRetryTime(timestamp);
                        }
                    }
                    // Successes are self-reported only at level 3 or below and failures at 4 or
                    // below, so higher levels drop them. Each report goes to forced directly and
                    // to system through builder.
                    if (!ConfigManager.isSelfStatDisabled() && WaSetting.getReportLevel() <= 3) {
                        int errcode = WaApp.getLastErrorCode();
                        statDefaultItem(
                                "forced",
                                new StatBuilder().put("svf_upfail", String.valueOf(retcode))
                                        .put("wa_errcode", String.valueOf(errcode))
                                        .put("wa_errnt", WaApp.getNetworkTypeName())
                                        .put("wa_upct", countFailures ? "1" : "0"),
                                new String[0]);
                        builder.put("sv_upfail", String.valueOf(retcode))
                                .put("wa_errcodef", String.valueOf(errcode))
                                .put("wa_errnt", WaApp.getNetworkTypeName());
                    }
                } else {
                    if (!ConfigManager.isSelfStatDisabled() && WaSetting.getReportLevel() <= 4) {
                        int errcode = WaApp.getLastErrorCode();
                        statDefaultItem(
                                "forced",
                                new StatBuilder().put("svf_upfail", String.valueOf(retcode))
                                        .put("wa_errcode", String.valueOf(errcode))
                                        .put("wa_errnt", WaApp.getNetworkTypeName())
                                        .put("wa_upct", countFailures ? "1" : "0"),
                                new String[0]);
                        builder.put("sv_upfail", String.valueOf(retcode))
                                .put("wa_errcodef", String.valueOf(errcode))
                                .put("wa_errnt", WaApp.getNetworkTypeName());
                    }
                }
                if (!ConfigManager.isSelfStatDisabled() && !builder.isEmpty()) {
                    statDefaultItem("system", builder, new String[0]);
                }
                // Reports size and compression ratio on success, plus the two ComponentHub
                // counters. Each counter is reduced by the value just reported, so counts added in
                // the meantime carry over to the next report.
                if (!ConfigManager.isSelfStatDisabled()) {
                    StatBuilder forcedBuilder = new StatBuilder();
                    if (retcode == 0) {
                        forcedBuilder.put("sv_upsize", String.valueOf(size))
                                .put("sv_upcompratio", String.valueOf(ratio));
                    }
                    long statNum = ComponentHub.Holder.INSTANCE.getCount("E5FFFDF082B7E88B73195E0ED684035D");
                    if (statNum != 0) {
                        forcedBuilder.put("sv_lg_lns", String.valueOf(statNum));
                        ComponentHub.Holder.INSTANCE.addCount("E5FFFDF082B7E88B73195E0ED684035D", -statNum);
                    }
                    statNum = ComponentHub.Holder.INSTANCE.getCount("1114AA5B512B55CECADDF881C655BFA4");
                    if (statNum != 0) {
                        forcedBuilder.put("sv_lg_sz", String.valueOf(statNum));
                        ComponentHub.Holder.INSTANCE.addCount("1114AA5B512B55CECADDF881C655BFA4", -statNum);
                    }
                    if (!forcedBuilder.isEmpty()) {
                        forcedBuilder.put("wa_errnt", WaApp.getNetworkTypeName());
                        statDefaultItem("forced", forcedBuilder, new String[0]);
                    }
                }
                // Extra stats gathered by WaUtils are sent as one forced event when there are any.
                HashMap<String, String> extStats = new HashMap<String, String>();
                WaUtils.collectStats(extStats);
                if (!ConfigManager.isSelfStatDisabled() && extStats.size() > 0) {
                    statDefaultItem("forced", new StatBuilder().putAll(extStats), new String[0]);
                }
            } finally {
                updateQuotaState(retcode);
                if (serviceCallback != null) {
                    serviceCallback.onUploadFinished(retcode);
                }
            }
        }

        /**
         * Forced uploads move a persisted failure count: a success lowers it toward 0, and a real
         * failure raises it until it reaches 20, after which further failures stamp the fail-limit
         * time instead. An unforced success clears both once that stamp is more than 345600000 ms
         * (four days) old or lies in the future.
         */
        private void updateQuotaState(int retcode) {
            if (countFailures) {
                if (retcode == 0) {
                    long failCount = WaSetting.getFailCount();
                    if (failCount > 0) {
                        WaSetting.setFailCount(failCount - 1);
                    }
                } else {
                    if (retcode != -1) {
                        long failCount = WaSetting.getFailCount();
                        if (failCount < 20) {
                            WaSetting.setFailCount(failCount < 0 ? 0 : failCount + 1);
                        } else {
                            WaSetting.setFailLimitTime(System.currentTimeMillis());
                        }
                    }
                }
            } else {
                if (retcode == 0) {
                    long failLimitTime = WaSetting.getFailLimitTime();
                    if (failLimitTime > 0) {
                        long sinceFailLimit = System.currentTimeMillis() - failLimitTime;
                        if (sinceFailLimit < 0 || sinceFailLimit > 345600000) {
                            WaSetting.clearFailLimitTime();
                            WaSetting.clearFailCount();
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles results of immediate sends from stat. On mobile it does the same quota accounting as
     * StatUploadCallback, but it also resets the retry time on every success and touches no files.
     * A success without quota tracking records nothing.
     */
    private static class BaseUploadCallback implements IUploadCallback<Object> {
        /**
         * Quota available when the send was requested.
         */
        private long expected;
        private boolean quotaEnabled;
        /**
         * Request time, which becomes the new last upload and retry time on success.
         */
        private long base;

        public BaseUploadCallback(long quota, long lastUploadTime, boolean quotaEnabled) {
            this.expected = quota;
            this.base = lastUploadTime;
            this.quotaEnabled = quotaEnabled;
        }

        public void onUploadFinished(int retcode, int size, float ratio, Object o) {
            if (retcode != -1) {
                if (retcode == 0) {
                    if (quotaEnabled) {
                        if (size > expected) {
                            long over = size - expected;
                            WaSetting.setQuota(0L);
                            WaSetting.setLastUploadTime(ConfigManager.getPenaltyTime(over) + base);
                        } else {
                            long savq = expected - size;
                            WaSetting.setQuota(savq > WaSetting.getMaxQuota() ? WaSetting.getMaxQuota() : savq);
                            WaSetting.setLastUploadTime(base);
                        }
                        WaSetting.setLastRetryTime(base);
                        if (!ConfigManager.isSelfStatDisabled() && WaSetting.getReportLevel() <= 3) {
                            int errcode = WaApp.getLastErrorCode();
                            statDefaultItem("system",
                                    new StatBuilder().put("sv_upfail", String.valueOf(retcode)).put("wa_errcodef", String.valueOf(errcode)).put("wa_errnt", WaApp.getNetworkTypeName()),
                                    new String[0]);
                            statDefaultItem("forced",
                                    new StatBuilder().put("svf_upfail", String.valueOf(retcode)).put("wa_errcode", String.valueOf(errcode)).put("wa_errnt", WaApp.getNetworkTypeName()),
                                    new String[0]);
                        }
                    }
                } else if (!ConfigManager.isSelfStatDisabled() && WaSetting.getReportLevel() <= 4) {
                    int errcode = WaApp.getLastErrorCode();
                    statDefaultItem("system",
                            new StatBuilder().put("sv_upfail", String.valueOf(retcode)).put("wa_errcodef", String.valueOf(errcode)).put("wa_errnt", WaApp.getNetworkTypeName()),
                            new String[0]);
                    statDefaultItem("forced",
                            new StatBuilder().put("svf_upfail", String.valueOf(retcode)).put("wa_errcode", String.valueOf(errcode)).put("wa_errnt", WaApp.getNetworkTypeName()),
                            new String[0]);
                }
            }
        }
    }

    private static boolean hasFlag(int flags, int flag) {
        // True when any bit of flag is set in flags; for example flags 3 with flag 2 gives 3 & 2 =
        // 2, so true.
        return (flags & flag) > 0;
    }

    public interface IRealtimeStatCallback {
        void onRealtimeStatFinished(int retcode);
    }

    /**
     * The defaults send data down the cached path with no realtime callback; set upload to false
     * for an immediate send.
     */
    public static final class UploadOptions {
        public boolean upload = true;
        public boolean realtime = false;
        public IRealtimeStatCallback callback = null;
    }

    public interface IWaTester {
        void onStat(WaCacheItemInterface waCacheItemInterface, StatItemInfo cacheInfo, CacheData cacheData, String... okvPairs);

        void onUpload(int retcode, ByteArrayOutputStream byteArrayOutputStream);

        public interface IUploadingStateProvider {
            String getAp();
        }
    }

    /**
     * Base item whose protocol-body hook does nothing, so subclasses add no body fields unless
     * they override it; it is also the type registerItemListener accepts.
     */
    public abstract static class DefaultWaItem implements IWaItem {
        public void onFillProtocolBodyData(IWaItem.IWaProtocolHelper helper, HashMap<String, String> src, String appName) {
        }
    }

    /**
     * retcode 0 is success and -1 means nothing was uploaded, as both callbacks in this class
     * treat them; size and ratio are used only on success.
     */
    public interface IUploadCallback<T> {
        void onUploadFinished(int retcode, int size, float ratio, T result);
    }

    /**
     * Receives only the return code, after StatUploadCallback's own accounting has run.
     */
    public interface IUploadServiceCallback {
        void onUploadFinished(int retcode);
    }

    /**
     * Registered per category through setListener, which hands it to WaNet.
     */
    public interface WaListenerInterface {
        public static final int INVOKED_TYPE_UPLOADED_RET = 3;
        public static final int INVOKED_TYPE_UPLOADING = 1;
        public static final int INVOKED_TYPE_UPLOADING_END = 2;

        interface InvokeHelper {
            public static final String E_INFO_OVERFLOW_INVALID = "of_invalid";
            public static final String E_INFO_OVERFLOW_MOBILE = "of_mobile";
            public static final String E_INFO_OVERFLOW_NONE = "of_none";
            public static final String E_INFO_OVERFLOW_OK_MOBILE = "of_ok_mobile";
            public static final String E_INFO_OVERFLOW_OK_WIFI = "of_ok_wifi";
            public static final String E_INFO_OVERFLOW_WIFI = "of_wifi";

            String getUploadedInfo();

            boolean isDataWrote();

            boolean isUploaded();

            boolean replaceDataForTest(byte[] data, Map<String, String> map);

            void setUploadParams(long j, int i);

            boolean writeLine(Map<String, String> map);

            boolean writeLine(String line);
        }

        void onInvoked(int invokedType, String info, InvokeHelper invokeHelper);
    }
}
