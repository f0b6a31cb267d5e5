/*
 * Provides a process-wide FeedbackHelper instance and an inner listener that turns Woodpecker
 * feedback events into statistics reports. Every listener callback except setStatisticsData does
 * nothing.
 */
package com.elrinix.biubiu.features.homepage.feedback;

import android.text.TextUtils;

import com.elrinix.biubiu.base.stat.StatReporter;
import com.uc.woodpecker.BugsReportController;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the listener that reports feedback (Woodpecker) events.
 */

public final class FeedbackHelper
{
    /**
     * A non-static inner class, so creating one needs a FeedbackHelper instance, as in helper.new
     * FeedbackEventListener().
     */
    final class FeedbackEventListener implements BugsReportController.IWoodpeckerEvent
    {

        @Override
        public final void onCreateFailed() {
        }

        @Override
        public final void onHide() {
        }

        @Override
        public final void onShow() {
        }

        @Override
        public final void onBeforeUpload() {
        }

        @Override
        public final void onRemove() {
        }

        /**
         * Only the event type is used: eventValue is ignored, and empty or unknown types report
         * nothing. The submit and success events both carry the same spm-url extra, while the open
         * event carries none.
         */
        @Override
        public final void setStatisticsData(String eventType, int eventValue) {
            if (TextUtils.isEmpty(eventType)) {
                return;
            }

            switch (eventType) {
            case "FEEDBACK_OPEN":
                StatReporter.reportWithSpmClick("108", "2101", "biu.feedback.open.0",
                        null);
                break;

            case "FEEDBACK_SUBMMIT":
                Map<String, String> extendArgs = new HashMap<>();
                extendArgs.put("spm-url", "biu.home.slide.feedback");
                StatReporter.reportWithSpmClick("108", "2101", "biu.feedback.submit.0",
                        extendArgs);
                break;

            case "FEEDBACK_SUCCESS":
                Map<String, String> extendArgs2 = new HashMap<>();
                extendArgs2.put("spm-url", "biu.home.slide.feedback");
                StatReporter.reportWithSpmClick("108", "2101", "biu.feedback.submit.1",
                        extendArgs2);
                break;

            default:
                break;
            }
        }
    }

    public static final class InstanceHolder {

        /**
         * Created when InstanceHolder is first initialised. The JVM does that only once, so every
         * getInstance call returns the same object.
         */
        private static final FeedbackHelper INSTANCE = new FeedbackHelper();

        public static FeedbackHelper getInstance() {
            return INSTANCE;
        }
    }

    private FeedbackHelper() {
    }
}
