/*
 * Uploads an error report at most once per hour. The error code and info come from the message
 * bundle filled by Dispatcher.reportError. The time of the last successful upload, kept in
 * preferences, gates sending. The request runs on the thread pool only when canStartTrack holds;
 * otherwise the report is dropped, after starting a token fetch if the token is missing.
 */
package com.alvoro.attr.sdk.core.task;

import android.os.Message;

import com.alvoro.attr.sdk.data.Constants;
import com.alvoro.attr.sdk.core.Dispatcher;
import com.alvoro.attr.sdk.core.SdkState;
import com.alvoro.attr.sdk.log.AttrLog;
import com.alvoro.attr.sdk.tracker.UmidTokenFetcher;
import com.alvoro.attr.sdk.network.ErrorRequest;
import com.alvoro.attr.sdk.util.PrefsStore;

public final class ErrorTask implements Dispatcher.MessageTask {
    public static final int UPLOAD_ERROR = 5;

    @Override
    public void handle(Message message) {
        if (message.what == UPLOAD_ERROR) {
            final String errorCode = message.getData().getString("error_code");
            final String errorInfo = message.getData().getString("error_info");

            // A default of 0 means no prior upload, so the gap is huge and the first report
            // passes.
            long lastTime = PrefsStore.Holder.getInstance().getLong("491fab50fe70575611d0a848d1cbe777", 0L);
            long duration = System.currentTimeMillis() - lastTime;
            // Example: a report 30 minutes after the last success gives 1,800,000 < 3,600,000 ms,
            // so it is discarded, not queued.
            if (duration < 3600 * 1000) {
                AttrLog.logMessage("error upload cancel: upload time should be 1 hour later");
                return;
            }

            boolean check = SdkState.canStartTrack();
            if (check) {
                Constants.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        ErrorRequest mErrorRequest = new ErrorRequest();
                        AttrLog.logMessage("uploadError -- errorCode: " + errorCode + ", errorInfo: " + errorInfo);
                        boolean result = mErrorRequest.submitError(errorCode, errorInfo);
                        if (result) {
                            // Only success updates the time, so after a failure the next report
                            // may try again at once.
                            PrefsStore.Holder.getInstance().putLong("491fab50fe70575611d0a848d1cbe777", Long.valueOf(System.currentTimeMillis()));
                        }
                    }
                });
            } else {
                // 补充去获取umidToken
                if (!SdkState.umidTokenReady) {
                    UmidTokenFetcher.requestUmidToken();
                    AttrLog.logMessage("error upload cancel: no umidToken, retry fetching umidToken now");
                } else {
                    AttrLog.logMessage("error upload cancel: no network or not startTrack. errorCode: " + errorCode + ", errorInfo: " + errorInfo);
                }
            }
        }
    }
}
