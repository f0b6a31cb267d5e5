package com.garbeto.media.facade.platform;

/**
 * Holds the reporter the SDK sends its analytics actions to. Nothing is reported until the host
 * sets one; the default is NoOpReportor.
 */
public final class AnalyticsTracker {

    private static final AnalyticsTracker sInstance = new AnalyticsTracker();

    public volatile IReportor reporter = new NoOpReportor();

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return sInstance;
    }

    public IReportor getReporter() {
        return reporter;
    }
}
