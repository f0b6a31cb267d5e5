/*
 * Uploads one daily-active report per calendar day once the device has been activated. Each
 * UPLOAD_DAU message is debounced to one per 3 seconds. It is then checked against canStartTrack,
 * the attribution-success switch and the stored date of the last upload. Only when all checks pass
 * is the request sent on the thread pool, and the date is saved after a successful submit.
 */
package com.alvoro.attr.sdk.core.task;

import android.os.Message;

import com.alvoro.attr.sdk.data.Constants;
import com.alvoro.attr.sdk.core.Dispatcher;
import com.alvoro.attr.sdk.core.SdkState;
import com.alvoro.attr.sdk.log.AttrLog;
import com.alvoro.attr.sdk.tracker.UmidTokenFetcher;
import com.alvoro.attr.sdk.network.DauRequest;
import com.alvoro.attr.sdk.settings.CollectSwitches;
import com.alvoro.attr.sdk.util.DateUtil;
import com.alvoro.attr.sdk.util.PrefsStore;

public final class DauTask implements Dispatcher.MessageTask {
    public static final int UPLOAD_DAU = 4;

    /**
     * Time of the last accepted message. It is 0 at start, so the first message passes the
     * debounce.
     */
    long lastDauTime;

    @Override
    public void handle(Message message) {
        if (message.what == UPLOAD_DAU) {
            // Messages arriving before trackStarted is set are ignored and leave lastDauTime
            // unchanged.
            if (SdkState.trackStarted && System.currentTimeMillis() - lastDauTime >= 3 * 1000) {
                // 3S抖动防范
                lastDauTime = System.currentTimeMillis();

                boolean check = SdkState.canStartTrack();
                if (!check) {
                    // umidToken为空时需要再次去获取umidToken
                    if (!SdkState.umidTokenReady) {
                        // Fetching the token does not re-queue this message; a later UPLOAD_DAU
                        // has to arrive.
                        UmidTokenFetcher.requestUmidToken();
                        AttrLog.logMessage("upload dau cancel: no umidToken, retry fetching umidToken now");
                    } else {
                        AttrLog.logMessage("upload dau cancel: no network or not startTrack");
                    }
                } else {
                    if (!CollectSwitches.isAttrSuccess()) {
                        AttrLog.logWarning("AttrTracker-1.1.2.8", "Upload dau failed : not activated.");
                    } else {
                        // ActivateTask writes this same key on success, so the activation day
                        // counts as already uploaded.
                        String preDay = PrefsStore.Holder.getInstance().getString("943fe94b6651cb74bceda06e2ed63160", "");
                        // final so the runnable saves this same date even if the submit finishes
                        // after midnight.
                        final String today = DateUtil.getToday();
                        if (!today.equals(preDay)) {
                            // 发送请求
                            Constants.threadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    DauRequest mDauRequest = new DauRequest();
                                    if (mDauRequest.submit()) {
                                        //记录当前日期
                                        PrefsStore.Holder.getInstance().putString("943fe94b6651cb74bceda06e2ed63160", today);
                                    }
                                }
                            });
                        } else {
                            AttrLog.logWarning("AttrTracker-1.1.2.8", "Upload dau failed : today has uploaded.");
                        }
                    }
                }
            }
        }
    }
}
