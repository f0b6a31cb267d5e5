/*
 * Samples the app's received bytes from TrafficStats once a second and turns each change into a
 * KB/s sample. Samples are kept in a LimitedQueue of 8 held by a singleton, which the timer
 * callback and calculateQuality share. calculateQuality computes peak, predicted and average
 * speeds into the public static fields and returns a grade of 0, 10 or 20. start must run for a
 * while before the grade means anything.
 */
package com.elrinix.biubiu.base.performance;

import android.net.TrafficStats;
import android.os.CountDownTimer;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.util.LimitedQueue;
import com.elrinix.common.util.net.NetworkUtil;

import java.util.Iterator;

public final class NetSpeedMonitor {
    /**
     * These fields are written only by calculateQuality, in KB/s. Readers see the values from its
     * last call that had at least two samples.
     */
    public static volatile long peakSpeed;
    public static volatile long predictedSpeed;
    public static volatile long averageSpeed;
    private static NetSpeedMonitor instance = new NetSpeedMonitor();
    private CountDownTimer speedTimer = null;
    LimitedQueue<Long> speedSamples;
    long lastRxKb;
    long lastSampleTime;
    private long lastTxBytes;
    private long lastTxKb;

    static  {
        NetSpeedMonitor.peakSpeed = 0;
        NetSpeedMonitor.predictedSpeed = 0;
        NetSpeedMonitor.averageSpeed = 0;
    }

    public NetSpeedMonitor() {
        this.speedSamples = new LimitedQueue<Long>(8);
        this.lastRxKb = 0;
        this.lastSampleTime = 0;
        this.lastTxKb = 0;
        this.lastTxBytes = 0;
    }

    public static void start() {
        // Any running timer is cancelled first, so only one sampler ever feeds the queue.
        stop();
        // samples the received traffic once a second for up to 12 hours
        instance.speedTimer = new CountDownTimer(43200000L, 1000L) {
            @Override
            public final void onFinish() {
            }

            @Override
            public final void onTick(final long millisUntilFinished) {
                final NetSpeedMonitor instance = NetSpeedMonitor.instance;
                final int uid = AppGlobals.getContext().getApplicationInfo().uid;
                final long uidRxBytes = TrafficStats.getUidRxBytes(uid);
                final long rxKb;
                // -1 is TrafficStats.UNSUPPORTED and is treated as 0 KB.
                if (uidRxBytes == -1L) {
                    rxKb = 0L;
                }
                else {
                    rxKb = uidRxBytes / 1024L;
                }
                final long currentTimeMillis = System.currentTimeMillis();
                // This skips a tick that lands in the same millisecond as the last one, which
                // would otherwise divide by zero.
                if (currentTimeMillis - instance.lastSampleTime == 0L) {
                    return;
                }
                // Worked example: lastRxKb 1000, rxKb 1600 and 1200 ms elapsed give 600*1000/1200
                // = 500 KB/s. On the first tick lastSampleTime is 0, so the huge divisor normally
                // rounds the result to 0.
                final long speed = (rxKb - instance.lastRxKb) * 1000L / (currentTimeMillis - instance.lastSampleTime);
                // Zero or negative speeds are never queued, for example when idle or when the
                // counter drops.
                if (speed > 0L) {
                    instance.speedSamples.add(speed);
                }
                instance.lastSampleTime = currentTimeMillis;
                instance.lastRxKb = rxKb;
                new StringBuilder().append(String.valueOf(speed)).append(" kb/s");
            }
        }.start();
    }

    public static void stop() {
        if (instance.speedTimer != null) {
            instance.speedTimer.cancel();
            instance.speedTimer = null;
        }
    }

    public static int calculateQuality() {
        // A clone is taken so the timer can keep adding while peak and predicted speeds are
        // computed. With fewer than 2 samples the method returns 10 and leaves the fields
        // untouched.
        final LimitedQueue<Long> limitedQueue = (LimitedQueue<Long>)NetSpeedMonitor.instance.speedSamples.clone();
        if (limitedQueue.size() < 2) {
            return 10;
        }
        NetSpeedMonitor.peakSpeed = 0L;
        // Starting from the first sample makes the first delta zero, so the sum always equals last
        // minus first.
        long previous = limitedQueue.getFirst();
        long deltaSum = 0L;
        for (final Long sample : limitedQueue) {
            NetSpeedMonitor.peakSpeed = Math.max(NetSpeedMonitor.peakSpeed, sample);
            deltaSum += sample - previous;
            previous = sample;
        }
        // last sample plus the mean change between consecutive samples
        NetSpeedMonitor.predictedSpeed = deltaSum / (limitedQueue.size() - 1) + (long)limitedQueue.getLast();
        final NetSpeedMonitor instance = NetSpeedMonitor.instance;
        // The average is taken over the live queue, not the clone.
        Long total = 0L;
        final Iterator<Long> iterator = instance.speedSamples.iterator();
        while (iterator.hasNext()) {
            total += iterator.next();
        }
        if (instance.speedSamples.size() == 0) {
            NetSpeedMonitor.averageSpeed = 0L;
        }
        else {
            NetSpeedMonitor.averageSpeed = total / instance.speedSamples.size();
        }
        // A network level below 4 grades 0 whatever the speeds are, but the fields above are still
        // updated first.
        if (NetworkUtil.getNetworkLevel() < 4) {
            return 0;
        }
        // Worked example: peak 1400 with predicted 700 grades 20. Peak 900 with average 300 grades
        // 10.
        if (NetSpeedMonitor.peakSpeed >= 2000L || (NetSpeedMonitor.peakSpeed >= 1500L && NetSpeedMonitor.averageSpeed >= 600L) || (NetSpeedMonitor.peakSpeed >= 1300L && NetSpeedMonitor.predictedSpeed >= 700L) || (NetSpeedMonitor.predictedSpeed >= 920L && NetSpeedMonitor.averageSpeed >= 800L)) {
            return 20;
        }
        if (NetSpeedMonitor.predictedSpeed >= 200L || NetSpeedMonitor.averageSpeed >= 250L) {
            return 10;
        }
        return 0;
    }
}
