package com.elrinix.biubiu;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.elrinix.biubiu.service.bgprocess.BgServiceActionDef;
import com.elrinix.stubserver.StubServer;
import com.taobao.agoo.TaobaoBaseIntentService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push handed to the agoo stand-in reaches TaobaoIntentService.onMessage, is re-broadcast
 * to PushMessageReceiver and posted as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class TaobaoIntentServiceTest {
    private Application app;
    private StubServer server;

    /** A push body as the push server sends it; exts is JSON text of its own. */
    public static String push(String title, String text, String img, String url, long expires) throws Exception {
        JSONObject exts = new JSONObject().put("msgType", "video").put("msgId", "p-" + title.hashCode())
                .put("expires", expires);
        return new JSONObject().put("title", title).put("text", text).put("img", img).put("url", url)
                .put("exts", exts.toString()).toString();
    }

    /** Lets the deferred start-up (which registers the push callback) run. */
    public static void startUp() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The notifications once count of them are up (or what there is after a while). */
    public static List<Notification> notifications(Context context, int count) throws InterruptedException {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 200 && shadowOf(manager).getAllNotifications().size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return shadowOf(manager).getAllNotifications();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        server.store().reset();
        startUp();
    }

    @Test
    public void aPushPostsItsNotificationWithImageAndSoundAndCachesItsVideo() throws Exception {
        String body = push("Rain again", "It starts at 5pm, every day", "http://photo-cdn.example/push/1001.png",
                "rocketsbiu://video?vid=1001&entry=push", System.currentTimeMillis() + 3600000L);
        assertTrue(TaobaoBaseIntentService.deliverMessage(app, "accs-1", body, "accs"));

        List<Notification> posted = notifications(app, 1);
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Rain again", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("It starts at 5pm, every day", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, server.requests("/push/1001.png").size());
        assertNotNull(n.getLargeIcon());
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(Uri.parse("android.resource://com.elrinix.biubiu/" + R.raw.biu1_035),
                manager.getNotificationChannel(n.getChannelId()).getSound());
        assertEquals(Notification.PRIORITY_MAX, n.priority);

        // The video's card is fetched and cached for the tap, and the launcher badge is asked for.
        File cache = new File(app.getCacheDir(), "push/cache_1001");
        for (int i = 0; i < 200 && !cache.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(cache.exists());
        assertEquals("1001", server.requests("/api/v1/rockets/detail/video").get(0).params.get("itemId"));
        boolean badge = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            badge |= BgServiceActionDef.ACTION_SHOW_PUSH_SHORTCUT_RED_DOT.equals(i.getAction());
        }
        assertTrue(badge);
    }

    @Test
    public void anExpiredOrUnreadablePushPostsNothingAndOneWithoutImageIsPostedAtOnce() throws Exception {
        String expired = push("Old news", "Yesterday's rain", "", "rocketsbiu://topic?tid=t1",
                System.currentTimeMillis() - 1000L);
        TaobaoBaseIntentService.deliverMessage(app, "accs-2", expired, "accs");
        TaobaoBaseIntentService.deliverMessage(app, "accs-3", "not json", "accs");
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // No expiry (0) never expires; without an image nothing is downloaded.
        TaobaoBaseIntentService.deliverMessage(app, "accs-4", push("Monsoon memes", "New this week", "",
                "rocketsbiu://topic?tid=t1", 0L), "accs");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("Monsoon memes", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
