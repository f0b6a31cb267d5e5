package com.uc.base.wa.config;

import com.uc.base.wa.WaEntry;
import com.uc.base.wa.app.WaApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The config of a category, and (static) the SDK-wide settings: app id, tester, disabled
 * categories and the upload quota rules.
 */
public final class ConfigManager {
    private static final long DAY = 24L * 60L * 60L * 1000L;

    /**
     * Records of this category are kept in the related category's store.
     */
    public String relatedCategory = null;
    /**
     * Name handed to the item when it fills the protocol fields.
     */
    public String appName = null;
    /**
     * Body keys of strategy value 2 that this category's records carry.
     */
    public List<String> optionalBodyKeys = null;
    public Map<String, EventConfig> eventConfigs = new HashMap<String, EventConfig>();

    /**
     * Types of the upload directories (WaUtils.getFileDir); type 1 is the one data is written to.
     */
    public static int[] uploadTypes = {1};

    private static final Map<String, ConfigManager> configs = new ConcurrentHashMap<String, ConfigManager>();
    private static final ConfigManager defaultConfig = new ConfigManager();
    private static volatile String appId = null;
    private static volatile WaEntry.IWaTester tester = null;
    private static volatile WaEntry.IWaTester.IUploadingStateProvider uploadingStateProvider = null;
    private static volatile Set<String> disabledCategories = Collections.emptySet();
    private static volatile boolean uploadDisabled = false;
    private static volatile boolean selfStatDisabled = false;

    /**
     * Never null: a category without a config gets an empty one.
     */
    public static ConfigManager findConfig(String category) {
        return getConfig(category);
    }

    public static ConfigManager getConfig(String category) {
        ConfigManager config = category == null ? null : configs.get(category);
        return config != null ? config : defaultConfig;
    }

    /**
     * The rule for all events of ev_ct, if the category has one.
     */
    public static EventConfig findEventConfig(String category, String evCt, String evAc) {
        return evCt == null ? null : getConfig(category).eventConfigs.get(evCt);
    }

    public static void putConfig(String category, ConfigManager config) {
        configs.put(category, config);
    }

    public static void init(String waAppId) {
        appId = waAppId;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setTester(WaEntry.IWaTester waTester) {
        tester = waTester;
    }

    public static WaEntry.IWaTester getTester() {
        return tester;
    }

    public static void setUploadingStateProvider(WaEntry.IWaTester.IUploadingStateProvider provider) {
        uploadingStateProvider = provider;
    }

    public static WaEntry.IWaTester.IUploadingStateProvider getUploadingStateProvider() {
        return uploadingStateProvider;
    }

    /**
     * Comma-separated categories whose records are dropped.
     */
    public static void setDisabledCategories(String categories) {
        Set<String> set = new HashSet<String>();
        if (categories != null) {
            for (String category : categories.split(",")) {
                if (category.trim().length() > 0) {
                    set.add(category.trim());
                }
            }
        }
        disabledCategories = set;
    }

    public static boolean isCategoryDisabled(String category) {
        return disabledCategories.contains(category);
    }

    public static void setUploadDisabled(boolean disabled) {
        uploadDisabled = disabled;
    }

    public static boolean isUploadDisabled() {
        return uploadDisabled;
    }

    public static boolean isSelfStatDisabled() {
        return selfStatDisabled;
    }

    /**
     * The upload interval of the current network.
     */
    public static long getMinUploadInterval() {
        return WaApp.getEnv().isWifi() ? WaSetting.getWifiUploadInterval() : WaSetting.getMobileUploadInterval();
    }

    /**
     * Mobile quota earned in elapsed ms: the maximum quota per day.
     */
    public static long getQuotaIncrement(long elapsed) {
        return elapsed <= 0 ? 0L : elapsed * WaSetting.getMaxQuota() / DAY;
    }

    public static long getUploadLimit(long quota) {
        return Math.max(0L, Math.min(quota, WaSetting.getDefaultUploadLimit()));
    }

    /**
     * Time it takes to earn back the bytes sent over the quota.
     */
    public static long getPenaltyTime(long over) {
        return over <= 0 ? 0L : over * DAY / Math.max(1L, WaSetting.getMaxQuota());
    }

    public static String getTraceDir() {
        WaApp app = WaApp.getInstance();
        return (app == null ? "" : app.getDataDir()) + "/wa/trace";
    }
}
