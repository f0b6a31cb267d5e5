package com.elrinix.biubiu.referrer;

import android.os.Looper;
import android.util.Base64;

import com.elrinix.biubiu.PlayStoreStandIn;
import com.elrinix.biubiu.RocketApplication;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.stat.StatReporterTest;
import com.elrinix.biubiu.base.util.ReferrerPrefs;
import com.elrinix.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs in a sandbox of its own (its instrumentedPackages names a package that does not
 * exist), which stands for a new process: the referrer decoder keeps its state in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerDecodeTest {
    static final String REFERRER = "utm_source=fb_ads&utm_medium=cpc&utm_campaign=spring"
            + "&utm_rockets=%7Bevent%3Dopen_video%26vid%3D7%26force_nav%3Dtrue%7D";

    /** The app installed from a Play campaign link: the store keeps its referrer before the app starts. */
    public static class CampaignInstall extends RocketApplication {
        @Override
        public void onCreate() {
            StubServer.start();
            PlayStoreStandIn.install(this, REFERRER);
            super.onCreate();
        }
    }

    /** Same install, but an attributed (paid) pub was already received in an earlier run. */
    public static class CampaignInstallAfterPaidPub extends CampaignInstall {
        @Override
        public void onCreate() {
            SharedPreferenceHelper.getInstance(this, SharedPreferenceHelper.SpFile.APP_PARAMS)
                    .putBoolean("paid_pub_received", true);
            ReferrerPrefs.saveReferrer(this, "paid_pub");
            super.onCreate();
        }
    }

    private static ReferrerManager decoded() throws Exception {
        ReferrerManager manager = ReferrerManager.getInstance();
        for (int i = 0; i < 100 && manager.result == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotNull("referrer not decoded", manager.result);
        return manager;
    }

    @Test
    @Config(application = CampaignInstall.class, instrumentedPackages = "new.process.referrer.campaign")
    public void campaignReferrerDecodesIntoItsParametersAndItsSourceBecomesTheChannel() throws Exception {
        ReferrerManager manager = decoded();
        assertEquals("fb_ads", manager.result.data.get("utm_source"));
        assertEquals("cpc", manager.result.data.get("utm_medium"));
        assertEquals("spring", manager.result.data.get("utm_campaign"));
        assertEquals("7", manager.result.data.get("vid"));
        assertEquals("open_video", manager.result.event);
        assertEquals("fb_ads", ReferrerPrefs.getReferrer(RuntimeEnvironment.getApplication(), ""));

        StubServer.Request stat = StubServer.start().await("/api/v1/app/stats", 1, 5000);
        assertNotNull(stat);
        JSONArray items = new JSONObject(StatReporterTest.decode(
                Base64.decode(new JSONObject(stat.body()).getString("data"), 0))).getJSONArray("items");
        JSONObject item = items.getJSONObject(items.length() - 1);
        assertEquals("5004", item.getString("ev_ac"));
        assertEquals("fb_ads", item.getString("utm_source"));
        assertEquals("open_video", item.getString("event"));
    }

    @Test
    @Config(application = CampaignInstallAfterPaidPub.class, instrumentedPackages = "new.process.referrer.paid")
    public void aPaidPubAlreadyReceivedKeepsItsChannel() throws Exception {
        ReferrerManager manager = decoded();
        assertEquals("fb_ads", manager.result.data.get("utm_source"));
        assertEquals("paid_pub", ReferrerPrefs.getReferrer(RuntimeEnvironment.getApplication(), ""));
    }
}
