package com.elrinix.biubiu.base.route;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.elrinix.biubiu.features.videopage.VideoPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteHelperTest {

    @Test
    public void urlsOpenedBeforeMarkReadyAreQueuedThenReplayed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh start: the router is not ready until the delayed start-up task runs.
        ReflectionHelpers.setStaticField(RouteHelper.class, "ready", false);
        RouteHelper.getPendingUrls().clear();

        RouteHelper.navigator.openPage(null, "video?vid=42", app, -1, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, RouteHelper.getPendingUrls().size());

        // One second after start-up the router is marked ready and the queue is replayed.
        long end = System.currentTimeMillis() + 30000;
        Intent started = null;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(VideoPageActivity.class.getName(), started.getComponent().getClassName());
        Bundle extra = started.getBundleExtra("router_extra");
        assertEquals("42", extra.getString("vid"));
        assertEquals(0, RouteHelper.getPendingUrls().size());
    }

    @Test
    public void shortFormsAndWebLinksBecomeRouterUrls() {
        assertEquals("rocketsbiu://video?vid=1", RouteHelper.toRouterUrl("video?vid=1"));
        assertEquals("rocketsbiu://topic?tid=3",
                RouteHelper.toRouterUrl("https://mobile-web.example/topic?rocketsbiu_router=topic%3Ftid%3D3"));
        assertEquals("rocketsbiu://common_web?path=web_win&router_refer_url=https%3A%2F%2Fmobile-web.example%2Fterms",
                RouteHelper.toRouterUrl("https://mobile-web.example/terms"));
        assertNull(RouteHelper.toRouterUrl("market://details?id=x"));
    }
}
