/*
 * Keeps one shared instance whose public holder fields, null until callers assign them, carry the
 * image loader, encryption and upload-state implementations; getVideoUploadManager reads through
 * the upload holder.
 */
package com.elrinix.biubiu.media.video.proxy;

public final class ProxyRegistry {

    public ImplHolder<IImageLoader> imageLoader;
    public ImplHolder<IEncryption> encryption;
    public ImplHolder<IVideoUploadManager> videoUploadManager;

    private ProxyRegistry() {
    }


    public final IVideoUploadManager getVideoUploadManager() {
        return videoUploadManager.getImpl();
    }


    public static final class SingletonHolder {
        public static ProxyRegistry INSTANCE = new ProxyRegistry();
    }

}
