package com.elrinix.xlib.cms;

import com.elrinix.biubiu.features.homepage.HomeSteps;
import com.elrinix.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static com.elrinix.biubiu.features.homepage.HomeSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's remote config ("UCRockets") takes what the config server serves. */
@RunWith(RobolectricTestRunner.class)
public class CmsRemoteConfigTest {

    @Test
    public void aRefreshBringsTheChangedKeysAndAnUnchangedSetTellsNobody() throws Exception {
        final StubServer server = HomeSteps.server();
        final AtomicInteger told = new AtomicInteger();
        UpdateListener listener = new UpdateListener() {
            @Override
            public void onUpdated() {
                told.incrementAndGet();
            }
        };
        CmsRemoteConfig.getInstance().addListener(listener);
        HomeSteps.run(500);
        final int before = told.get();
        server.store().putCms("homepage_promotion_dialog", new JSONObject()
                .put("items", new JSONArray().put(new JSONObject().put("name", "diwali").put("content", "Light it up")
                        .put("url", "rocketsbiu://topic?tid=t2").put("img", "diwali.png")))
                .put("pack", new JSONObject().put("diwali.png", "#ffaa00")));

        CmsRemoteConfig.getInstance().refresh();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return told.get() > before;
            }
        });
        CmsResult promotion = CmsRemoteConfig.getInstance().getResult("homepage_promotion_dialog");
        assertEquals("diwali", promotion.getValue("name"));
        assertTrue("its image came in the key's pack", promotion.getFile(0, "img").isFile());
        assertEquals("rocketsbiu://challenge?cid=c2&title=Chai%20Time",
                CmsRemoteConfig.getInstance().getResult("meme_activity_float_bubble").getValue("jumpUrl"));

        final int told1 = told.get();
        CmsRemoteConfig.getInstance().refresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests("/json_all").size() == 2;
            }
        });
        HomeSteps.run(1000);
        assertEquals("cms_all:" + server.store().cmsETag(), server.requests("/json_all").get(1).params.get("codes"));
        assertEquals("an unchanged set (304) is no update", told1, told.get());

        // The config stays in memory for the process: back to the seed's for the tests after this.
        server.store().reset();
        CmsRemoteConfig.getInstance().refresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return told.get() > told1;
            }
        });
        CmsRemoteConfig.getInstance().removeListener(listener);
    }
}
