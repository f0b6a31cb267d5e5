/*
 * Implements OkHttp's Dns by trying the system resolver first and falling back to HttpDns2 on
 * failure, as DnsMode allows. ONLY_HTTP_DNS forces the fallback by throwing before the system
 * lookup, and ONLY_SYSTEM rethrows the system failure. Each fallback, successful or not, is
 * reported through DnsUsageReporter with its timings and the original exception.
 */
package com.elrinix.xlib.network.http.dns;

import android.os.SystemClock;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public final class SmartDns implements Dns {
    /**
     * Uses the shared HttpDns2 instance; INDIAN takes effect only if no instance existed yet.
     */
    private HttpDns2 httpDns = HttpDns2.getInstance(HttpDns2.Env.INDIAN);

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        long start = SystemClock.elapsedRealtime();

        List<InetAddress> addressList;

        try {
            if (DnsMode.mode == DnsMode.Mode.ONLY_HTTP_DNS) {
                throw new UnknownHostException("dns mode is ONLY_HTTP_DNS");
            }
            addressList = Dns.SYSTEM.lookup(host);
        } catch (Exception ex1) {
            if (DnsMode.mode == DnsMode.Mode.ONLY_SYSTEM) {
                throw ex1;
            }
            DnsUsageReporter.LookupRecord record = new DnsUsageReporter.LookupRecord();
            long sysEnd = SystemClock.elapsedRealtime();

            record.sysElapsed = sysEnd - start;
            record.domain = host;
            record.exception = ex1.getClass().getSimpleName();
            record.cause = ex1.getMessage();

            List<String> ips = httpDns.resolve(host, record);
            if (ips == null || ips.size() == 0) {// 分解失败
                record.success = false;
                DnsUsageReporter.report(record);
                // When HTTP DNS also fails, the caller sees the original system exception.
                throw ex1;
            }

            record.success = true;

            addressList = new ArrayList<InetAddress>();
            for (String ip: ips) {
                // getByName on an IP literal parses it without another lookup.
                addressList.add(InetAddress.getByName(ip));
            }

            record.address = Arrays.toString(addressList.toArray());

            DnsUsageReporter.report(record);
        }
        return addressList;
    }
}
