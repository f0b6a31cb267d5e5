/*
 * An empty interface with no methods, so implementing it adds no behavior.
 */
package com.elrinix.biubiu.media.video.imageloader;

public interface VideoImageLoaderListener {
}
