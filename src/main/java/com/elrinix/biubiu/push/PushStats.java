/*
 * Collects per-push timing milestones and extra fields while a push-opened tab loads, then reports
 * them as one "push"/"click" event. Calls count only when the StringPair's second value is "push";
 * its first value is the id that keys both static maps. recordTime and recordExtra add entries.
 * reportStats turns the entries for an id into durations, sends them and removes them, so each id
 * is reported at most once. All reads and writes of the maps happen inside a lock on the class.
 */
package com.elrinix.biubiu.push;

import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.features.homepage.content.tab_biu.StringPair;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.log.Logger;

import java.util.HashMap;

public class PushStats {

    /**
     * Maps push id to step name to the System.currentTimeMillis() value at which the step was last
     * recorded; a repeated step overwrites the earlier time.
     */
    private static HashMap<String, HashMap<String, Long>> pushTimes = new HashMap<>(1);
    /**
     * Maps push id to extra key/value pairs that reportStats copies into the event.
     */
    private static HashMap<String, HashMap<String, String>> pushExtras = new HashMap<>(1);

    public static void recordTime(StringPair stringPair, String step) {
        if (isPushTab(stringPair)) {
            String id = getPushId(stringPair);
            if (StringUtil.isEmpty(step) || StringUtil.isEmpty(id)) {
                return;
            }
            synchronized (PushStats.class) {
                HashMap<String, Long> timeStats = pushTimes.get(id);
                if (null == timeStats) {
                    timeStats = new HashMap<>();
                    pushTimes.put(id, timeStats);
                }
                timeStats.put(step, System.currentTimeMillis());
            }
        }
    }

    public static void recordExtra(StringPair stringPair, String key, String value) {
        if (isPushTab(stringPair)) {
            String id = getPushId(stringPair);
            if (StringUtil.isEmpty(key) || StringUtil.isEmpty(id) || StringUtil.isEmpty(value)) {
                return;
            }
            synchronized (PushStats.class) {
                HashMap<String, String> extras = pushExtras.get(id);
                if (null == extras) {
                    extras = new HashMap<>();
                    pushExtras.put(id, extras);
                }
                extras.put(key, value);
            }
        }
    }

    private static String getPushId(StringPair stringPair) {
        return null == stringPair ? null : stringPair.first;
    }

    private static boolean isPushTab(StringPair stringPair) {
        return null == stringPair ? false : StringUtil.equals(stringPair.second, "push");
    }

    /**
     * A missing step becomes 0, which the checks below treat as not recorded.
     */
    private static long unboxLong(Long t) {
        return null == t ? 0 : t.longValue();
    }

    public static void reportStats(StringPair stringPair) {
        if (isPushTab(stringPair)) {
            String id = getPushId(stringPair);
            if (StringUtil.isEmpty(id)) {
                return;
            }
            HashMap<String, String> reportMap = new HashMap<>();
            synchronized (PushStats.class) {
                HashMap<String, Long> timeStats = pushTimes.get(id);
                HashMap<String, String> extras = pushExtras.get(id);
                // Both maps must hold entries; otherwise whatever was recorded for this id is
                // dropped without a report.
                if (CollectionUtil.isMapEmpty(timeStats) || CollectionUtil.isMapEmpty(extras)) {
                    pushTimes.remove(id);
                    pushExtras.remove(id);
                    return;
                }

                long addBiuTime = unboxLong(timeStats.get("step_biu_tab_create"));
                long reqUiDone = unboxLong(timeStats.get("step_push_request_ui_done"));
                long cacheUiDone = unboxLong(timeStats.get("step_push_cache_ui_done"));
                long cacheInsertDone = unboxLong(timeStats.get("step_push_cache_insert_done"));
                long pushMsgHandle = unboxLong(timeStats.get("step_handle_push_msg"));
                // total_tm
                if (pushMsgHandle > 0) {
                    if (cacheUiDone > 0) {
                        // Cache display wins over request display: handle at 1000, cache UI at
                        // 1800 and request UI at 2500 give "800".
                        reportMap.put("total_tm", String.valueOf((cacheUiDone - pushMsgHandle)));
                    } else if (reqUiDone > 0) {
                        reportMap.put("total_tm", String.valueOf((reqUiDone - pushMsgHandle)));
                    }
                }
                // app_state: "0" if the biu tab had been created, otherwise "1"
                reportMap.put("app_state", addBiuTime > 0 ? "0" : "1");
                // cpd_tm
                if (cacheInsertDone > 0 && cacheUiDone > 0) {
                    // For example, insert at 1500 and cache UI at 1800 give "300".
                    reportMap.put("cpd_tm", String.valueOf((cacheUiDone - cacheInsertDone)));
                }
                // Added last, so an extra with the same key replaces a computed value.
                reportMap.putAll(extras);
                pushTimes.remove(id);
                pushExtras.remove(id);
            }
            // The event is sent outside the lock, after the id's entries have already been
            // removed.
            if (!CollectionUtil.isMapEmpty(reportMap)) {
                StatReporter.reportEvent("push", "click", reportMap);
                Logger.info("pushstat" + "cache", "stat:" + reportMap);
            }
        }
    }
}
