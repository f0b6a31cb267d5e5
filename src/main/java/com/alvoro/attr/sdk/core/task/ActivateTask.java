/*
 * Performs the activation upload with retries. A PERFORM_ACTIVATE message checks the global
 * expiry, prior success and readiness. It then either submits the request on the thread pool, or
 * starts af tracking and the install referrer fetch and schedules a retry. TIMEOUT stops further
 * attempts. Retries go through retryActivate, which doubles its delay each time. activationStopped
 * ends the cycle after success, expiry, a timeout or a non-positive delay.
 */
package com.alvoro.attr.sdk.core.task;

import android.os.Message;
import android.text.TextUtils;

import com.alvoro.attr.sdk.data.Constants;
import com.alvoro.attr.sdk.core.Dispatcher;
import com.alvoro.attr.sdk.core.SdkState;
import com.alvoro.attr.sdk.log.AttrLog;
import com.alvoro.attr.sdk.tracker.AppsFlyerTracker;
import com.alvoro.attr.sdk.tracker.InstallReferrerFetcher;
import com.alvoro.attr.sdk.tracker.UmidTokenFetcher;
import com.alvoro.attr.sdk.network.ActiveDataRequest;
import com.alvoro.attr.sdk.settings.AppContextHolder;
import com.alvoro.attr.sdk.settings.CollectSwitches;
import com.alvoro.attr.sdk.util.DateUtil;
import com.alvoro.attr.sdk.util.PrefsStore;

public final class ActivateTask implements Dispatcher.MessageTask {
    public static final int PERFORM_ACTIVATE = 0;
    public static final int TIMEOUT = 1;

    /**
     * Earliest time the next retry may be scheduled. retryActivate does nothing before it, so
     * several failures within one delay window schedule only one retry.
     */
    private long lastRetryTime;
    /**
     * Starts at 5000 ms and doubles after each scheduled retry: 5 s, 10 s, 20 s, 40 s and so on.
     */
    private long retryDelayMs = 5000;
    boolean activationStopped = false;

    @Override
    public void handle(Message message) {
        if (message.what == PERFORM_ACTIVATE) {
            // Constants.expireTime is two hours after that class is initialized, so attempts stop
            // after that whatever their outcome.
            if (System.currentTimeMillis() > Constants.expireTime) {
                activationStopped = true;
            }
            if (activationStopped) {
                AttrLog.logMessage("stop activate");
                return;
            }
            // Already attributed successfully, so no request is sent.
            if (CollectSwitches.isAttrSuccess()) {
                return;
            }

            boolean checkAllFlag = SdkState.canStartTrack();

            // 没有umidToken的时候补充去获取umidToken
            if (!SdkState.umidTokenReady) {
                // The token fetch is only started here. This attempt still goes on with
                // checkAllFlag false, because canStartTrack needs the token.
                Dispatcher.getInstance().logEvent("GET_UMIDTOKEN_WHILE_ACTIVATE", "Get umidToken when activate", "info");
                UmidTokenFetcher.requestUmidToken();
                AttrLog.logMessage("upload dau cancel: no umidToken, retry fetching umidToken now");
            }

            // checkAllFlag满足时，判断上次上报的渠道数据策略
            if (checkAllFlag) {
                String previousMode = PrefsStore.Holder.getInstance().getString("9fb696669b4e843bc69a90a4630d35d5", "");
                // 上次上报的不是FULL，则判断af和gp数据是否都已ready
                if (!TextUtils.isEmpty(previousMode) && !previousMode.equals("FULL")) {
                    // For example, a stored PART with af enabled but not ready makes checkAllFlag
                    // false, so control falls to the retry branch.
                    checkAllFlag = SdkState.isAttrReady();
                    Dispatcher.getInstance().logEvent("ACTIVATE_RETRY_BY_PART", "Activate retry by part. last_active_data_mode: " + previousMode, "info");
                    AttrLog.logMessage("last_active_data_mode : " + previousMode + ", checkAllFlag: " + checkAllFlag);
                }
            }

            if (checkAllFlag) {
                Constants.threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Dispatcher.getInstance().logEvent("ACTIVATE_START", "Activate start", "info");

                        // 发送激活请求
                        ActiveDataRequest mActivateRequest = new ActiveDataRequest();
                        if (mActivateRequest.submit()) {
                            // Success cancels the pending timeout. The stored date uses the same
                            // key DauTask checks, so the activation day also counts as that day's
                            // DAU upload.
                            Dispatcher.getInstance().removeMessages(ActivateTask.TIMEOUT);
                            //记录上传日期
                            String today = DateUtil.getToday();
                            PrefsStore.Holder.getInstance().putString("943fe94b6651cb74bceda06e2ed63160", today);
                            activationStopped = true;
                        } else {
                            retryActivate();
                        }
                    }
                });
            } else {
                // Not ready yet: start af tracking and the install referrer fetch so their data
                // can arrive before the retry.
                AppsFlyerTracker.startAppsFlyerTracking(AppContextHolder.application);
                InstallReferrerFetcher.fetchInstallReferrer(AppContextHolder.appContext);
                retryActivate();
            }
        } else if (message.what == ActivateTask.TIMEOUT) {
            Dispatcher.getInstance().logEvent("ACTIVATE_CANCEL_AFTER_MAX", "Activate cancel", "info");
            // Drops any queued or delayed activation attempt as well as blocking later ones.
            Dispatcher.getInstance().removeMessages(PERFORM_ACTIVATE);
            activationStopped = true;
        }
    }

    final void retryActivate() {
        // Calls before lastRetryTime are ignored, so one window never schedules twice or doubles
        // the delay twice.
        if (System.currentTimeMillis() >= lastRetryTime) {
            if (activationStopped) {
                AttrLog.logMessage("stop retry activate");
                return;
            }
            if (retryDelayMs > 0) {
                Dispatcher.getInstance().logEvent("ACTIVATE_RETRY_AFTER_SECONDS", "Activate retry after " + retryDelayMs + "ms", "info");
                lastRetryTime = System.currentTimeMillis() + retryDelayMs;
                Dispatcher.getInstance().removeMessages(PERFORM_ACTIVATE);
                Dispatcher.getInstance().sendEmptyMessageDelayed(PERFORM_ACTIVATE, retryDelayMs);
                AttrLog.logMessage("active retry after " + retryDelayMs + "ms");
                retryDelayMs = 2 * retryDelayMs;
            } else {
                // Reached only when retryDelayMs is not positive, which ends retries for good.
                Dispatcher.getInstance().logEvent("ACTIVATE_RETRY_AFTER_SECONDS", "Activate retry after " + retryDelayMs + "ms", "info");
                activationStopped = true;
                AttrLog.logMessage("active retry after " + retryDelayMs + "ms, stop retry");
            }
        }
    }
}
