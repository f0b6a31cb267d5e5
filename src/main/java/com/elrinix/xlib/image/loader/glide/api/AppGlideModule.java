/*
 * Sets up Glide for the app: applyOptions puts the disk cache in the external cache directory and
 * sizes the memory cache and bitmap pool from MemorySizeCalculator's defaults scaled by 1.2.
 * registerComponents swaps the GlideUrl-to-InputStream loader for one backed by an OkHttp client
 * that carries an HttpEventListener factory and SmartDns. Glide calls applyOptions while building
 * its instance and registerComponents while filling its registry. Manifest parsing is turned off,
 * so GlideModule entries in the manifest are not read.
 */
package com.elrinix.xlib.image.loader.glide.api;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.elrinix.xlib.network.http.HttpEventListener;
import com.elrinix.xlib.network.http.dns.SmartDns;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;

/**
 * Glide 配置：磁盘缓存、内存缓存、图像缓冲池大小，以及基于 OkHttp 的网络加载组件
 */
public final class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context));
        MemorySizeCalculator memorySizeCalculator =
                new MemorySizeCalculator.Builder(context).build();
        int memoryCacheSize = memorySizeCalculator.getMemoryCacheSize();
        int bitmapPoolSize = memorySizeCalculator.getBitmapPoolSize();

        // 内存缓存大小（不小于20M，再放大1.2倍）
        int minSize = 20 * 1024 * 1024;
        // Worked example: a calculator result of 16 MB is raised to the 20 MB floor and then
        // scaled to about 24 MB, while 40 MB is kept and becomes about 48 MB. The bitmap pool
        // below has no floor, only the 1.2 scaling.
        int defaultSize = memoryCacheSize > minSize ? memoryCacheSize : minSize;
        int customSize = (int) (1.2f * defaultSize);
        builder.setMemoryCache(new LruResourceCache(customSize));

        // 设置内存图像的缓冲池的大小
        builder.setBitmapPool(new LruBitmapPool((int) (1.2f * bitmapPoolSize)));
    }

    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.eventListenerFactory(new EventListener.Factory() {
            @Override
            public final EventListener create(Call call) {
                // OkHttp asks the factory once per call, so each call gets its own
                // HttpEventListener instance.
                return new HttpEventListener();
            }
        });
        // Both listener factory and dns are set before okHttpBuilder.build() runs below, so the single client handed to
        // the loader factory carries both of them.
        okHttpBuilder.dns(new SmartDns());
        // replace drops the default GlideUrl-to-InputStream loaders, so network fetches for URL
        // models go through this OkHttp client instead.
        registry.replace(GlideUrl.class,
                InputStream.class,
                new OkHttpUrlLoader.Factory(okHttpBuilder.build()));
    }

    @Override
    public final boolean isManifestParsingEnabled() {
        return false;  // 是否需要解析Manifest
    }
}
