package com.elrinix.biubiu.media.video.imageloader;

import com.elrinix.biubiu.media.video.proxy.ProxyRegistry;

/**
 * 图片加载外观模式
 *
 */
public final class ImageLoaderFacade {

    /**
     * Hands the options to the image loader set in the shared ProxyRegistry.
     */
    public static void loadBitmap(DisplayOptions option) {
        ProxyRegistry.SingletonHolder.INSTANCE.imageLoader.getImpl().loadBitmap(option);
    }
}
