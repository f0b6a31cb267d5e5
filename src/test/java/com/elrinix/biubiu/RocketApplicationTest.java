package com.elrinix.biubiu;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RocketApplicationTest {

    @Test
    public void mainProcessRunsTheWholeSetup() throws Exception {
        RocketApplication app = (RocketApplication) RuntimeEnvironment.getApplication();
        assertSame(app, RocketApplication.getInstance());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
    }
}
