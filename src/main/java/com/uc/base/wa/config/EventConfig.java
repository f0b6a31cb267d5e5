package com.uc.base.wa.config;

import com.uc.base.wa.StatBuilder;
import com.uc.base.wa.app.WaApp;

import java.util.Random;

/**
 * Rules for one event (ev_ct, or ev_ct#ev_ac) of a category: its sampling and a handler that sees
 * each of its records.
 */
public final class EventConfig {

    public interface EventHandler {
        void onEvent(String category, StatBuilder data, EventConfig config);
    }

    public EventHandler handler = null;
    public EventRule.SampleRule sampleRule = null;

    public EventRule.SampleRule getSampleRule() {
        return sampleRule;
    }

    public static final class EventRule {
        private static final Random random = new Random();

        /**
         * Keeps one record in rate. A device whose seed is listed in target (comma-separated)
         * keeps all.
         */
        public static final class SampleRule {
            public int rate;
            public String target;

            public boolean sample() {
                return rate <= 1 || random.nextInt(rate) == 0;
            }
        }

        public static boolean matches(String target) {
            String seed = getSampleSeed();
            if (target == null || seed == null) {
                return false;
            }
            for (String t : target.split(",")) {
                if (seed.equals(t.trim())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The device id (utdid).
         */
        public static String getSampleSeed() {
            WaApp app = WaApp.getInstance();
            return app == null ? null : app.getUtdid();
        }
    }
}
