/*
 * Sends one flat string map for each HTTP DNS fallback lookup to a registered IUsage sink.
 * SmartDns fills a LookupRecord and calls report. Nothing is sent until setUsage is given a
 * non-null sink, and domains added to the exclusion list are skipped. The sink and the list are
 * static, so every caller shares them.
 */
package com.elrinix.xlib.network.http.dns;

import android.text.TextUtils;

import com.elrinix.xlib.network.http.IUsage;
import com.elrinix.xlib.network.http.NetworkInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DnsUsageReporter {

    private static IUsage usage;
    private static List<String> excludedDomains = new ArrayList<>();

    public static void setUsage(IUsage u) {
        usage = u;
    }

    public static void addExcludedDomain(String d) {
        excludedDomains.add(d);
    }

    static final class LookupRecord {

        boolean success; //是否成功

        String domain;

        String exception;

        String cause;

        String address;

        /**
         * Set to 1 when the addresses came from the HttpDns2 cache, and 0 when a remote query was
         * made.
         */
        int useCache = 0;

        long elapsed = 0; // ms

        /**
         * Time spent in the failed system lookup before the fallback began.
         */
        long sysElapsed = 0; //ms

    }

    static void report(LookupRecord record) {
        if (null != usage && !excludedDomains.contains(record.domain)) {
            IUsage usage = DnsUsageReporter.usage;
            Map<String, String> values = new HashMap<String, String>();
            values.put("domain", record.domain);
            values.put("result", String.valueOf(record.success));

            // Empty text fields are written as empty strings, so every report carries the same
            // keys.
            if (!TextUtils.isEmpty(record.exception)) {
                values.put("exception", record.exception);
            } else {
                values.put("exception", "");
            }

            if (!TextUtils.isEmpty(record.cause)) {
                values.put("cause", record.cause);
            } else {
                values.put("cause", "");
            }
            if (!TextUtils.isEmpty(record.address)) {
                values.put("address", record.address);
            } else {
                values.put("address", "");
            }

            values.put("netType", NetworkInfo2.getInstance().getNetType());
            values.put("simOperationName", NetworkInfo2.getInstance().getSimOperationName());

            values.put("useCache", String.valueOf(record.useCache));
            values.put("elapsed", String.valueOf(record.elapsed));
            values.put("sysElapsed", String.valueOf(record.sysElapsed));

            usage.log(values);
        }
    }

}
