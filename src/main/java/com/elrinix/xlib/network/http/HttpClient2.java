package com.elrinix.xlib.network.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elrinix.xlib.network.http.dns.SmartDns;
import com.elrinix.xlib.network.http.statistics.NetworkStat;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 网络请求客户端：持有共享的 OkHttpClient（SmartDns 解析、HttpEventListener 统计）和主线程 Handler。
 * 请求通过各 RequestBuilder（如 GetRequest.Builder(client)）创建。
 */
public class HttpClient2 {

    private static volatile HttpClient2 instance;

    public RequestHandler requestHandler;
    public NetworkStat<Request> networkStat;

    protected Context context;
    private OkHttpClient okHttpClient;
    private Handler handler;

    protected HttpClient2(Context context) {
        // Keeps the application context so no Activity is held by the client.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.handler = new Handler(Looper.getMainLooper());
        this.requestHandler = new RequestHandler();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.dns(new SmartDns());
        // A new listener per call, so concurrent calls never share timing state.
        builder.eventListenerFactory(new EventListener.Factory() {
            @Override
            public EventListener create(Call call) {
                return new HttpEventListener();
            }
        });
        this.okHttpClient = builder.build();
    }

    /**
     * The shared client; the first caller's context is kept.
     */
    public static HttpClient2 with(Context context) {
        if (instance == null) {
            synchronized (HttpClient2.class) {
                if (instance == null) {
                    instance = new HttpClient2(context);
                }
            }
        }
        return instance;
    }

    public final OkHttpClient getOkHttpClient() {
        return this.okHttpClient;
    }

    /**
     * Main-thread handler on which request callbacks are delivered.
     */
    public final Handler getHandler() {
        return this.handler;
    }
}
