package com.elrinix.biubiu.attribution;

import android.app.Activity;
import android.os.Looper;

import com.alvoro.attr.sdk.AttrTracker;
import com.elrinix.biubiu.PlayStoreStandIn;
import com.elrinix.biubiu.RocketApplication;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.stubserver.SdkEndpoints;
import com.elrinix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs in a sandbox of its own (its instrumentedPackages names a package that does not
 * exist), which stands for a new process: the attribution SDK keeps its state in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    /** Installed from a Play campaign link, on a device without Google Play services' ad id. */
    public static class CampaignInstall extends RocketApplication {
        @Override
        public void onCreate() {
            StubServer.start();
            PlayStoreStandIn.install(this, "utm_source=fb_ads&utm_medium=cpc&utm_campaign=spring");
            shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
            super.onCreate();
        }
    }

    /** The same install, started again on a later day: attributed already, DAU last sent yesterday. */
    public static class AttributedYesterday extends CampaignInstall {
        @Override
        public void onCreate() {
            getSharedPreferences("a2e033bffd00f78a9defda4bbac36a7c", MODE_PRIVATE).edit()
                    .putBoolean("2ae75e1b78d0ad5bce5b0d48114c67c1", true)
                    .putString("9aba7127268ef2f384fdc95498c7bb1a", "fb_ads")
                    .putString("62dfa805efe356cf3373efe51c6c09fb", "spring")
                    .putString("9db0d717edb12b7f5964378c2fc0082c", "gp")
                    .putString("943fe94b6651cb74bceda06e2ed63160",
                            new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L)))
                    .commit();
            super.onCreate();
        }
    }

    private static void runUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !done.call(); ) {
            assertTrue("timed out; events " + eventCodes(SdkEndpoints.of(StubServer.start())), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    private static List<String> eventCodes(SdkEndpoints sdk) {
        List<String> codes = new ArrayList<>();
        for (JSONObject event : sdk.attr("event")) {
            codes.add(event.optString("event_code"));
        }
        return codes;
    }

    /** Start-up runs the attribution set-up after 3 s; tracking starts with the next resumed screen. */
    private static void startAndResume() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AttrTracker.getResult() != null || eventCodes(SdkEndpoints.of(StubServer.start())).contains("INIT_END");
            }
        });
        Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    @Config(application = CampaignInstall.class, instrumentedPackages = "new.process.attribution.campaign")
    public void campaignInstallIsAttributedToItsPlayReferrer() throws Exception {
        final SdkEndpoints sdk = SdkEndpoints.of(StubServer.start());
        startAndResume();
        final SharedPreferenceHelper params = SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication(),
                SharedPreferenceHelper.SpFile.APP_PARAMS);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return params.preferences.getBoolean("paid_pub_received", false);
            }
        });
        assertEquals(1, sdk.attr("config").size());
        JSONObject activation = sdk.attr("active_data").get(0);
        assertEquals("utm_source=fb_ads&utm_medium=cpc&utm_campaign=spring", activation.getString("gp_attr_info"));
        Map<String, String> result = AttrTracker.getResult();
        assertEquals("fb_ads", result.get("pub"));
        assertEquals("spring", result.get("subpub"));
        assertEquals("gp", result.get("attr_type"));
        // The SDK's own event log arrives on its single event thread.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return eventCodes(sdk).containsAll(Arrays.asList(
                        "INIT_START", "INIT_END", "GET_CONFIG_SUCCESS", "GP_REFER_SUCCESS", "ACTIVATE_START", "ACTIVATE_SUCCESS"));
            }
        });
        // No ad id on a device without Google Play services: reported as an error.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !sdk.attr("error").isEmpty();
            }
        });
        assertEquals("ADID_GOOGLE_PLAY_CONNECT_FAIL", sdk.attr("error").get(0).getString("error_code"));
        // The activation day counts as reported.
        assertTrue(sdk.attr("dau").isEmpty());
    }

    @Test
    @Config(application = AttributedYesterday.class, instrumentedPackages = "new.process.attribution.nextday")
    public void attributedInstallReportsItsDailyUseAtTheNextStart() throws Exception {
        final SdkEndpoints sdk = SdkEndpoints.of(StubServer.start());
        startAndResume();
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !sdk.attr("dau").isEmpty();
            }
        });
        JSONObject dau = sdk.attr("dau").get(0);
        assertEquals("fb_ads", dau.getString("pub"));
        assertEquals("spring", dau.getString("subpub"));
        assertFalse(dau.getString("utdid").isEmpty());
        assertTrue(sdk.attr("active_data").isEmpty());
    }
}
