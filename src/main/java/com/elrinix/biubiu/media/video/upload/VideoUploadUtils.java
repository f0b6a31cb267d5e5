/*
 * An empty final class with no members; VideoUploadEntity uses it only as the type of errorReason.
 */
package com.elrinix.biubiu.media.video.upload;

public final class VideoUploadUtils {
}
