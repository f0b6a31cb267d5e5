package com.elrinix.biubiu.features.homepage;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;

import com.elrinix.biubiu.R;
import com.elrinix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.elrinix.biubiu.features.homepage.HomeSteps.texts;
import static com.elrinix.biubiu.features.homepage.HomeSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A cold start through the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void coldStartLoadsTheFirstPageAndHomeShowsTheServersVideos() throws Exception {
        StubServer server = HomeSteps.server();

        Intent home = HomeSteps.splashToHome();

        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertFalse("the first page came in, so Home need not refresh", home.getBooleanExtra("need_auto_refresh", true));
        assertEquals("pre", feedLoads(server).get(0).params.get("method"));
        final ActivityController<HomePageActivity> c = HomeSteps.open(home);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(c.get().getWindow().getDecorView()).contains("Asha Rao");
            }
        });
        // The first card: its author, its biumoji total (40 + 12 votes) and its shares.
        assertTrue(texts(c.get().getWindow().getDecorView()).containsAll(Arrays.asList("Asha Rao", "52", "33")));
    }

    @Test
    public void offlineStartGoesHomeWhereTheErrorLayerStaysUntilTheTabIsTappedOnline() throws Exception {
        StubServer server = HomeSteps.server();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        network.clearAllNetworks();

        Intent home = HomeSteps.splashToHome();

        assertTrue(home.getBooleanExtra("need_auto_refresh", false));
        final ActivityController<HomePageActivity> c = HomeSteps.open(home);
        HomeSteps.run(1000);
        assertTrue(c.get().findViewById(R.id.common_layer_id_error).isShown());
        assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(feedLoads(server).isEmpty());

        network.setActiveNetworkInfo(online);
        TabLayout tabs = c.get().findViewById(R.id.homepage_content_main_tl);
        tabs.getTabAt(0).select();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(c.get().getWindow().getDecorView()).contains("Asha Rao");
            }
        });
        assertFalse(c.get().findViewById(R.id.common_layer_id_error).isShown());
    }

    /** The Biu feed's page loads (the start-up connection warm-up is a plain GET). */
    static List<StubServer.Request> feedLoads(StubServer server) {
        List<StubServer.Request> loads = new ArrayList<>();
        for (StubServer.Request r : server.requests("/api/v1/rockets/qualityWithFilter")) {
            if (r.method.equals("POST")) {
                loads.add(r);
            }
        }
        return loads;
    }
}
