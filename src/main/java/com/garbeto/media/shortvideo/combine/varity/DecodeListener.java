/*
 * Callbacks from the decode thread that carry error codes, percentage progress, each rendered
 * frame, and completion or cancellation.
 */
package com.garbeto.media.shortvideo.combine.varity;

import android.media.MediaCodec;

interface DecodeListener {
    void onError(int errorFlag);

    void onDecodeProgress(int percentage);

    void onVideoDecode(MediaCodec.BufferInfo bufferInfo);

    void onDecodeFinished(boolean isCanceled);
}
