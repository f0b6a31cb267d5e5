/*
 * Receives per-request network metrics and DNS metrics and forwards them to StatReporter. In
 * release builds, init builds one instance, fills its sampling rules, listens for remote config,
 * registers the connectivity receiver once and installs the instance as the HTTP usage sink. log
 * thins out high-volume API paths by counting calls per rule, and it also writes a server log line
 * for the login and upload-start APIs. onUpdated lets remote config switch reporting on or off
 * later.
 */
package com.elrinix.biubiu;

import android.content.Context;
import android.content.IntentFilter;

import com.elrinix.biubiu.base.EnvConfig;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.log.RocketsServerLog;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.xlib.cms.CmsRemoteConfig;
import com.elrinix.xlib.cms.UpdateListener;
import com.elrinix.xlib.network.http.HttpUsageReporter;
import com.elrinix.xlib.network.http.IUsage;
import com.elrinix.xlib.network.http.NetworkStateManager;
import com.elrinix.xlib.network.http.NetworkUtil;
import com.elrinix.xlib.network.http.dns.DnsMode;
import com.elrinix.xlib.network.http.dns.DnsUsageReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NetworkMonitor implements UpdateListener, IUsage {

    /**
     * Read by log on whichever thread reports metrics, and written by onUpdated from a background
     * task.
     */
    private boolean enabled;
    /**
     * Keyed by the request path as it appears in the "api" metric; a path with no entry is always
     * reported.
     */
    private ConcurrentHashMap<String, SamplingRule> rules;

    public static void init(Context appContext) {
        final NetworkMonitor reporter = new NetworkMonitor();
        reporter.enabled = EnvConfig.isRelease();
        // Outside release builds nothing is registered, so the new instance is never handed to any
        // reporter.
        if (reporter.enabled) {

            reporter.rules = new ConcurrentHashMap<String, SamplingRule>();
            reporter.rules.put("/api/v1/app/stats", reporter.new SamplingRule("/api/v1/app/stats", 8));
            reporter.rules.put("/collect", reporter.new SamplingRule("/collect", 3));
            reporter.rules.put("/api/v1/rockets/incrPlay", reporter.new SamplingRule("/api/v1/rockets/incrPlay", 3));
            reporter.rules.put("/api/v1/rockets/interactData", reporter.new SamplingRule("/api/v1/rockets/interactData", 3));

            // 远程配置监听
            CmsRemoteConfig.getInstance().addListener(reporter);

            // 网络状态监听
            NetworkStateManager stateManager = NetworkStateManager.getInstance();
            // The registered flag keeps the connectivity receiver from being registered a second
            // time.
            if (!stateManager.registered) {
                // Stores the application context rather than the caller's context.
                stateManager.appContext = appContext.getApplicationContext();
                stateManager.networkType = NetworkUtil.getNetworkType(appContext);
                stateManager.networkName = NetworkUtil.getNetworkName(appContext);
                IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                appContext.registerReceiver(stateManager.receiver, filter);
                stateManager.registered = true;
            }

            // 网络框架监听
            HttpUsageReporter.setUsage(reporter);

            // 域名解析监听
            DnsMode.setMode(DnsMode.Mode.BOTH);
            // Lookups for the two log hosts are left out of DNS reporting.
            DnsUsageReporter.addExcludedDomain(ApiUrls.logHostName);
            DnsUsageReporter.addExcludedDomain(ApiUrls.logServerHost);
            DnsUsageReporter.setUsage(new IUsage() {
                @Override
                public void log(Map<String, String> map) {
                    StatReporter.reportDnsMonitor(map);
                }
            });
        }
    }

    private NetworkMonitor() {}

    @Override
    public void log(Map<String, String> metrics) {
        if (this.enabled && metrics != null) {

            String api = metrics.get("api");

            boolean needReport = true;
            if (api != null) {
                SamplingRule rule = this.rules.get(api);
                if (rule != null) {
                    // With a rate of 3 the counter values 0, 3 and 6 pass, so the 1st, 4th and 7th
                    // calls for that path are reported and the rest are dropped; a rate of 0 or
                    // less reports every call.
                    if (rule.sampleRate <= 0 || (rule.counter++ % rule.sampleRate == 0)) {
                        needReport = true;
                    } else {
                        needReport = false;
                    }
                }
            }

            if (needReport) {
                StatReporter.reportNetworkMonitor(metrics);
            }

            // 重要接口单独打印日志
            List<String> importantApis = new ArrayList<>();
            importantApis.add(ApiUrls.loginUrl);
            importantApis.add(ApiUrls.uploadStartUrl);
            boolean important = false;
            for (String url : importantApis) {
                // This is a substring test: the api path counts as important when the full login
                // or upload-start URL contains it.
                if (api != null && url.contains(api)) {
                    important = true;
                    break;
                }
            }
            if (important) {
                RocketsServerLog.info(getClass().getName(), metrics.toString());
            }
        }
    }

    @Override
    public void onUpdated() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                String enabledInCms = CmsRemoteConfig.getInstance()
                        .getResult("network_monitor")
                        .getValue("collect_switch");
                // Reporting is turned off only when collect_switch equals "1"; any other value
                // turns it on.
                enabled = !StringUtil.isEqual(enabledInCms, "1");
            }
        });
    }

    public final class SamplingRule {
        private String path;
        int sampleRate;
        long counter;

        public SamplingRule(String path, int sampleRate) {
            this.path = path;
            this.sampleRate = sampleRate;
            this.counter = 0;
        }
    }
}
