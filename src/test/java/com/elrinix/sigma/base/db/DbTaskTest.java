package com.elrinix.sigma.base.db;

import android.app.Application;
import android.os.Looper;

import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.sigma.base.asytool.AsyScheduler;
import com.elrinix.sigma.base.asytool.AsyTask;
import com.elrinix.sigma.base.asytool.SimpleObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbTaskTest {

    /** Records what the observer got and on which thread. */
    static final class Recorder extends SimpleObserver<Object> {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> result = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        volatile Thread thread;

        @Override
        public void onResult(Object o) {
            result.set(o);
            thread = Thread.currentThread();
            done.countDown();
        }

        @Override
        public void onError(Throwable throwable) {
            error.set(throwable);
            thread = Thread.currentThread();
            done.countDown();
        }

        /** Waits for delivery, running the main looper so that ui posts are delivered too. */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (!done.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void dbTaskRunsOnlyWhenStartedAndDeliversOnTheUiThread() throws Exception {
        final AtomicReference<Thread> actionThread = new AtomicReference<>();
        DbTask<Object> task = DbTask.create(new AsyAction<Object>() {
            @Override
            public Object run() {
                actionThread.set(Thread.currentThread());
                return "rows";
            }
        });
        Recorder recorder = new Recorder();
        task.observer = recorder;
        task.observeOn = AsyScheduler.Thread.ui;

        Thread.sleep(50);
        assertEquals(null, actionThread.get());

        task.start();
        recorder.await();
        assertEquals("rows", recorder.result.get());
        assertSame(Looper.getMainLooper().getThread(), recorder.thread);
        assertNotSame(Looper.getMainLooper().getThread(), actionThread.get());
        assertTrue(actionThread.get().getName().startsWith("db_"));
    }

    @Test
    public void actionErrorReachesTheObserverOffTheUiThread() throws Exception {
        AsyTask<Object> task = AsyTask.create(new AsyAction<Object>() {
            @Override
            public Object run() {
                throw new IllegalStateException("disk full");
            }
        });
        Recorder recorder = new Recorder();
        task.observer = recorder;
        task.observeOn = AsyScheduler.Thread.ui;
        task.start();
        recorder.await();

        assertEquals("disk full", recorder.error.get().getMessage());
        assertEquals(null, recorder.result.get());
        assertFalse(recorder.thread == Looper.getMainLooper().getThread());
    }
}
