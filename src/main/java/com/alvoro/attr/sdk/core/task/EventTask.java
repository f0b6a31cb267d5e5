/*
 * Uploads debug event logs. handle copies the event fields from the message bundle and returns
 * unless debug mode is on. It then submits the upload to a single-thread executor, so uploads go
 * out one at a time in the order handle queued them. Success and failure are only logged.
 */
package com.alvoro.attr.sdk.core.task;

import android.os.Message;

import com.alvoro.attr.sdk.data.Constants;
import com.alvoro.attr.sdk.core.Dispatcher;
import com.alvoro.attr.sdk.log.AttrLog;
import com.alvoro.attr.sdk.network.EventRequest;

public final class EventTask implements Dispatcher.MessageTask {
    public static final int LOG_EVENT = 6;

    @Override
    public void handle(Message message) {
        if (message.what == LOG_EVENT) {
            final String eventCode = message.getData().getString("event_code");
            final String event = message.getData().getString("event_log");
            final String eventType = message.getData().getString("event_type");
            if (!Constants.debugEnabled) {
                return;
            }
            // Records the thread that called handle. Because Dispatcher.logEvent calls
            // handleMessage directly, this is the logging caller's thread rather than the main
            // looper.
            final String log = "thread: " + Thread.currentThread() + ", eventLog: " + event;
            Constants.singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    EventRequest mEventRequest = new EventRequest();
                    boolean result = mEventRequest.submitEvent(eventCode, log, eventType);
                    if (result) {
                        AttrLog.logMessage(String.format("uploadEvent success -- eventCode:%s, eventLog:%s, eventType:%s", eventCode, log, eventType));
                    } else {
                        AttrLog.logWarning("AttrTracker-1.1.2.8", String.format("uploadEvent fail -- eventCode:%s, eventLog:%s, eventType:%s", eventCode, log, eventType));
                    }
                }
            });
        }
    }
}
