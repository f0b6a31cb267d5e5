/*
 * Receives a transcode's progress values, its completion and its cancellation.
 */
package com.garbeto.media.facade.transcode;

import com.garbeto.media.annotation.GarbeToAPI;

@GarbeToAPI
public interface ITranscodeCallback {

    void onFinish();

    void onProgress(int progress);

    void onCancel();
}
