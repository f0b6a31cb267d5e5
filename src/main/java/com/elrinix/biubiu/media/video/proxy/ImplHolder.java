/*
 * Holds one implementation in a volatile field; reading it before assignment throws
 * NullPointerException.
 */
package com.elrinix.biubiu.media.video.proxy;

public final class ImplHolder<T> {
    public volatile T impl;

    public final T getImpl() {
        if (impl == null) {
            throw new NullPointerException("use setImpl first");
        } else {
            return impl;
        }
    }

}
