package com.elrinix.xlib.network.http;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Response;

/**
 * Times one call (dns, connect, first byte, total) and reports it to {@link HttpUsageReporter}
 * when the call ends or fails. The "api" key is the URL path, on which sampling is keyed.
 */
public final class HttpEventListener extends EventListener {

    private long callStart;
    private long dnsStart;
    private long dnsCost = -1;
    private long connectStart;
    private long connectCost = -1;
    private long requestStart;
    private long firstByteCost = -1;
    private int code;
    private long responseBytes;

    @Override
    public void callStart(Call call) {
        callStart = SystemClock.elapsedRealtime();
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        dnsStart = SystemClock.elapsedRealtime();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        dnsCost = SystemClock.elapsedRealtime() - dnsStart;
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        connectStart = SystemClock.elapsedRealtime();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        connectCost = SystemClock.elapsedRealtime() - connectStart;
    }

    @Override
    public void requestHeadersStart(Call call) {
        requestStart = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        firstByteCost = SystemClock.elapsedRealtime() - requestStart;
        code = response.code();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        responseBytes = byteCount;
    }

    @Override
    public void callEnd(Call call) {
        report(call, true, null);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        report(call, false, ioe);
    }

    private void report(Call call, boolean success, IOException ioe) {
        HttpUrl url = call.request().url();
        Map<String, String> values = new HashMap<String, String>();
        values.put("api", url.encodedPath());
        values.put("host", url.host());
        values.put("method", call.request().method());
        values.put("result", String.valueOf(success));
        values.put("code", String.valueOf(code));
        values.put("exception", ioe != null ? ioe.getClass().getSimpleName() : "");
        values.put("cause", ioe != null && ioe.getMessage() != null ? ioe.getMessage() : "");
        values.put("dnsElapsed", String.valueOf(dnsCost));
        values.put("connectElapsed", String.valueOf(connectCost));
        values.put("firstByteElapsed", String.valueOf(firstByteCost));
        values.put("elapsed", String.valueOf(SystemClock.elapsedRealtime() - callStart));
        values.put("responseBytes", String.valueOf(responseBytes));
        values.put("netType", NetworkInfo2.getInstance().getNetType());
        HttpUsageReporter.report(values);
    }
}
