package com.elrinix.biubiu.base.stat;

import android.os.Looper;
import android.util.Base64;

import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.stubserver.StubServer;
import com.elrinix.xlib.encode.WsgEncodeManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs in a sandbox of its own (its instrumentedPackages names a package that does not
 * exist), which stands for a new process: the WA SDK keeps its upload state in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public class StatReporterTest {

    /** What the app encoded with WSG, read back through the security component as the app itself does. */
    public static String decode(byte[] encoded) throws Exception {
        WsgEncodeManager wsg = WsgEncodeManager.getInstance();
        return new String(wsg.staticDataEncryptComp.staticBinarySafeDecryptNoB64(16,
                String.valueOf(WsgEncodeManager.readShort(encoded)),
                Arrays.copyOfRange(encoded, WsgEncodeManager.version, encoded.length), wsg.config.sceneId),
                StandardCharsets.UTF_8);
    }

    private static void waitForWsg() throws Exception {
        for (int i = 0; i < 100 && WsgEncodeManager.getInstance().config == null; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    @Config(instrumentedPackages = "new.process.stats.batch")
    public void eventsAreBatchedIntoOneUploadAfterAPlayStart() throws Exception {
        StubServer server = StubServer.start();
        waitForWsg();
        Map<String, String> map = new HashMap<>();
        map.put("item_id", "1001");
        StatReporter.reportEvent("104", map);
        StatReporter.reportWithSpmClick("104", "biu.home.card.rebiu", null, null);
        // A play start schedules an upload 12 s later.
        StatReporter.reportPlayStart("1002", "r1");
        for (int i = 0; i < 13 && server.requests("/collect").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        StubServer.Request upload = server.await("/collect", 1, 5000);
        assertNotNull("no WA upload", upload);
        assertEquals("wsg", upload.params.get("enc"));
        String lines = "";
        for (StubServer.Request r : server.requests("/collect")) {
            lines += decode(r.bytes);
        }
        assertTrue(lines, lines.contains("ev_ct=104") && lines.contains("item_id=1001"));
        assertTrue(lines, lines.contains("ev_ac=2101") && lines.contains("spm=biu.home.card.rebiu"));
        assertTrue(lines, lines.contains("ev_ac=12002") && lines.contains("item_id=1002"));
        // The head line carries the device fields.
        assertTrue(lines, lines.contains("app=") && lines.contains("fr=android") && lines.contains("lt=biubiu"));
    }

    @Test
    @Config(instrumentedPackages = "new.process.stats.pending")
    public void logServerEventThatFailedIsSentAgainWithTheNext() throws Exception {
        waitForWsg();
        SharedPreferenceHelper pending = SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication(),
                SharedPreferenceHelper.SpFile.APP_LOGSERVER);
        // Offline: no server, and no proxy that leads to one.
        StubServer.start().stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        Map<String, String> map = new HashMap<>();
        map.put("spm", "biu.push.0.0");
        StatReporter.uploadLogServer("107", "1013", map);
        for (int i = 0; i < 200 && pending.getString("logserver_logs").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse("the failed batch was not kept", pending.getString("logserver_logs").isEmpty());

        StubServer server = StubServer.start();
        StatReporter.uploadLogServer("108", "19999", null);
        StubServer.Request sent = server.await("/api/v1/app/stats", 1, 5000);
        assertNotNull(sent);
        JSONArray items = new JSONObject(decode(Base64.decode(new JSONObject(sent.body()).getString("data"), 0)))
                .getJSONArray("items");
        assertEquals(2, items.length());
        assertEquals("107", items.getJSONObject(0).getString("ev_ct"));
        assertEquals("biu.push.0.0", items.getJSONObject(0).getString("spm"));
        assertEquals("108", items.getJSONObject(1).getString("ev_ct"));
        assertTrue(pending.getString("logserver_logs").isEmpty());
    }
}
