package com.elrinix.xlib.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.elrinix.biubiu.TaobaoIntentServiceTest;
import com.elrinix.biubiu.ThirdNotifyClickedActivity;
import com.elrinix.biubiu.features.homepage.HomePageActivity;
import com.elrinix.biubiu.features.topic.TopicDetailActivity;
import com.elrinix.stubserver.StubServer;
import com.taobao.agoo.TaobaoBaseIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tapping a push notification, swiping it away, and a tap that comes through a vendor
 * channel (ThirdNotifyClickedActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        server.store().reset();
        TaobaoIntentServiceTest.startUp();
    }

    private Notification pushed(String id, String url) throws Exception {
        TaobaoBaseIntentService.deliverMessage(app, id, TaobaoIntentServiceTest.push("Monsoon memes", "New this week",
                "", url, System.currentTimeMillis() + 3600000L), "accs");
        return TaobaoIntentServiceTest.notifications(app, 1).get(0);
    }

    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(25);
        }
        return null;
    }

    private static boolean agooReported(String messageId, String status) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("agoo")) {
            if (item.msg.contains("message " + messageId + " status " + status)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aTapOpensHomeWhichRoutesThePushUrl() throws Exception {
        Notification n = pushed("accs-10", "rocketsbiu://topic?tid=t1&entry=push");
        n.contentIntent.send();
        Intent invoke = nextStarted();
        assertEquals("com.elrinix.biubiu.intent.action.INVOKE", invoke.getAction());
        assertEquals("rocketsbiu://topic?tid=t1&entry=push", invoke.getDataString());
        assertTrue(agooReported("accs-10", "8"));

        ResolveInfo home = app.getPackageManager().resolveActivity(invoke, 0);
        assertEquals(HomePageActivity.class.getName(), home.activityInfo.name);
        Activity homePage = Robolectric.buildActivity(HomePageActivity.class, invoke).setup().get();
        Intent topic = nextStarted();
        if (topic == null) {
            topic = shadowOf(homePage).getNextStartedActivity();
        }
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t1", topic.getBundleExtra("router_extra").getString("tid"));
    }

    @Test
    public void swipingAwayReportsAndDropsTheCachedCard() throws Exception {
        Notification n = pushed("accs-11", "rocketsbiu://video?vid=1002&entry=push");
        File cache = new File(app.getCacheDir(), "push/cache_1002");
        for (int i = 0; i < 200 && !cache.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(cache.exists());

        n.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cache.exists());
        assertTrue(agooReported("accs-11", "9"));
    }

    @Test
    public void aVendorChannelTapOpensHomeWithTheUrl() throws Exception {
        Intent tap = new Intent(app, ThirdNotifyClickedActivity.class).putExtra("id", "vendor-1")
                .putExtra("body", TaobaoIntentServiceTest.push("Chai time", "Two sugars", "",
                        "rocketsbiu://challenge?cid=c2", 0L)).putExtra("message_source", "xiaomi");
        Activity activity = Robolectric.buildActivity(ThirdNotifyClickedActivity.class, tap).setup().get();
        assertTrue(activity.isFinishing());
        Intent invoke = shadowOf(activity).getNextStartedActivity();
        assertNotNull(invoke);
        assertEquals("com.elrinix.biubiu.intent.action.INVOKE", invoke.getAction());
        assertEquals("rocketsbiu://challenge?cid=c2", invoke.getDataString());
        assertEquals("xiaomi", ((PushMessageBean) invoke.getSerializableExtra("push_msg")).channel);
    }

    /** A vendor-channel tap whose body is not a push message closes the screen and opens nothing. */
    @Test
    public void aVendorChannelTapWithAnUnreadableBodyJustCloses() throws Exception {
        Intent tap = new Intent(app, ThirdNotifyClickedActivity.class).putExtra("id", "vendor-2")
                .putExtra("body", "Chai time").putExtra("message_source", "xiaomi");
        Activity activity = Robolectric.buildActivity(ThirdNotifyClickedActivity.class, tap).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
