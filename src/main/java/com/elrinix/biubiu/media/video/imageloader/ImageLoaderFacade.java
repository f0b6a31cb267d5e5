package com.elrinix.biubiu.media.video.imageloader;

import com.elrinix.biubiu.media.video.proxy.ProxyRegistry;

/**
 * 图片加载外观模式
 *
 */
public final class ImageLoaderFacade {

    /**
     * The null cast only names the type of a static field, so the null is never dereferenced.
     */
    public static void loadBitmap2(DisplayOptions option) {
        ((ProxyRegistry.Instance) null).instance.actualImageLoader.getVideoUploadManager().loadBitmap(option);
    }
}
