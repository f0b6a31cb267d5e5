/*
 * Fetches remote configuration with exponential-backoff retries and starts activation tracking
 * once the fetch succeeds. FETCH_CONFIG runs the request on the thread pool. On failure it
 * schedules another FETCH_CONFIG, starting at 5 seconds and doubling each time. The first failure
 * arms a one-hour limit twice over: as a delayed CONFIG_TIMEOUT message and as configDeadline.
 * Either one sets configStopped, which ends retries.
 */
package com.alvoro.attr.sdk.core.task;

import android.os.Message;

import com.alvoro.attr.sdk.AttrTracker;
import com.alvoro.attr.sdk.data.Constants;
import com.alvoro.attr.sdk.core.Dispatcher;
import com.alvoro.attr.sdk.log.AttrLog;
import com.alvoro.attr.sdk.tracker.ActivateTracker;
import com.alvoro.attr.sdk.network.ConfigRequest;
import com.alvoro.attr.sdk.util.PrefsStore;

public final class ConfigTask implements Dispatcher.MessageTask {
    public static final int FETCH_CONFIG = 2;
    public static final int CONFIG_TIMEOUT = 3;

    /**
     * Set on the first failure so the one-hour window is armed only once. This field is separate
     * from SdkState.configFetched.
     */
    boolean configFetched = false;
    long configRetryDelayMs = 5000;
    /**
     * The initial deadline is one hour (3,600,000 ms) after construction. It is moved to one hour
     * after the first failure.
     */
    long configDeadline = System.currentTimeMillis() + 3600000;
    boolean configStopped = false;

    @Override
    public void handle(Message message) {
        if (message.what == FETCH_CONFIG) {
            if (System.currentTimeMillis() > configDeadline) {
                configStopped = true;
            }
            if (configStopped) {
                AttrLog.logMessage("stop getConfig");
                return;
            }
            Constants.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Dispatcher.getInstance().logEvent("GET_CONFIG_START", "Get config start. atrResult: " + AttrTracker.getResult(), "info");
                    ConfigRequest mConfigRequest = new ConfigRequest();
                    boolean success = mConfigRequest.fetchConfig();
                    if (success) {
                        Dispatcher.getInstance().logEvent("GET_CONFIG_SUCCESS", "Get config success", "info");
                        // Stores the success time in epoch milliseconds under a preference key.
                        PrefsStore.Holder.getInstance().putLong("74513117d926646aa8fe3bffb7583f2e", Long.valueOf(System.currentTimeMillis()));
                        // Set before activation starts, so any later FETCH_CONFIG message returns
                        // early.
                        configStopped = true;
                        Dispatcher.getInstance().logEvent("START_TRACK_AFTER_GET_CONFIG", "Start track after get config", "info");
                        ActivateTracker.activate();
                        return;
                    }
                    Dispatcher.getInstance().logEvent("GET_CONFIG_FAIL", "Get config fail", "info");
                    // Checked after the request because a timeout may have stopped retries while
                    // the request was in flight.
                    if (configStopped) {
                        AttrLog.logMessage("stop retry get switch");
                        return;
                    }
                    if (!configFetched) {
                        configFetched = true;
                        Dispatcher.getInstance().removeMessages(ConfigTask.CONFIG_TIMEOUT);
                        Dispatcher.getInstance().sendEmptyMessageDelayed(ConfigTask.CONFIG_TIMEOUT, 3600000);
                        configDeadline = System.currentTimeMillis() + 3600000;
                    }
                    if (configRetryDelayMs > 0) {
                        Dispatcher.getInstance().logEvent("GET_CONFIG_RETRY_AFTER_SECONDS", "Get config retry after " + configRetryDelayMs + "ms", "info");
                        Dispatcher.getInstance().removeMessages(ConfigTask.FETCH_CONFIG);
                        Dispatcher.getInstance().sendEmptyMessageDelayed(ConfigTask.FETCH_CONFIG, configRetryDelayMs);
                        AttrLog.logMessage("Get Switch retry after " + configRetryDelayMs + "ms");
                        // Delays run 5 s, 10 s, 20 s and so on. The 10th retry would be due 5115 s
                        // after the first failure, past the one-hour CONFIG_TIMEOUT, which removes
                        // it.
                        configRetryDelayMs = 2 * configRetryDelayMs;
                    } else {
                        Dispatcher.getInstance().logEvent("GET_CONFIG_CANCEL_AFTER_1H", "Get config cancel after 1h", "info");
                        configStopped = true;
                        AttrLog.logMessage("Get Switch retry after " + configRetryDelayMs + "ms, stop retry");
                    }
                }
            });
        } else if (message.what == ConfigTask.CONFIG_TIMEOUT) {
            // Stops retries and removes any queued fetch; a request already handed to the pool
            // still runs.
            configStopped = true;
            Dispatcher.getInstance().removeMessages(ConfigTask.FETCH_CONFIG);
        }
    }
}
