package com.elrinix.biubiu.features.homepage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.route.RocketsRouter;
import com.elrinix.biubiu.features.RoutedScreen;
import com.elrinix.biubiu.features.me.MeActivity;
import com.elrinix.biubiu.features.topic.TopicDetailActivity;
import com.elrinix.biubiu.features.videopage.VideoPageActivity;
import com.elrinix.biubiu.features.videopage.VideoPageHelper;
import com.elrinix.biubiu.webview.CommonWebActivity;
import com.elrinix.stubserver.StubServer;
import com.uc.base.router.IRouteCallback;
import com.uc.base.router.elements.RouteRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplinkActivityTest {

    /** What a browser or another app sends: a VIEW intent with the link; the intent that opened, or null. */
    private static Intent view(String link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // ApplinkActivity finishes inside onCreate, after which the platform stops the launch.
        Activity applink = Robolectric.buildActivity(ApplinkActivity.class, intent).create().get();
        assertTrue(applink.isFinishing());
        RoutedScreen.settle(200);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void appLinksOpenTheirScreenAndAnUnknownHostOpensNothing() throws Exception {
        RoutedScreen.server();
        // The app-link filter answers rocketsbiu links and the share origin's web links.
        Intent resolve = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile-web.example/video?id=1001"));
        resolve.addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(ApplinkActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(resolve, 0).activityInfo.name);

        Intent topic = view("rocketsbiu://topic?tid=t1");
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t1", topic.getBundleExtra("router_extra").getString("tid"));

        Intent video = view("https://mobile-web.example/video?id=1001&entry=share"
                + "&rocketsbiu_router=rocketsbiu%3A%2F%2Fvideo%3Fvid%3D1001");
        assertEquals(VideoPageActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1001", video.getBundleExtra("router_extra").getString("vid"));

        // No screen has the host: the router falls back to its default path, of which the app sets none.
        assertNull(view("rocketsbiu://nohost?x=1"));
    }

    @Test
    public void invokeWithAVideoLinkPutsTheVideoOnTopOfTheBiuTabAndOtherLinksOpenTheirRoute() throws Exception {
        final StubServer server = RoutedScreen.server();
        // A new process: no activity of the app has started yet (the flag is static and outlives
        // the other tests' activities).
        AppGlobals.setDebug(false);
        Intent invoke = new Intent("com.elrinix.biubiu.intent.action.INVOKE",
                Uri.parse("https://mobile-web.example/video?id=1003&entry=share"
                        + "&rocketsbiu_router=rocketsbiu%3A%2F%2Fvideo%3Fvid%3D1003"));
        assertEquals(HomePageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(invoke, 0).activityInfo.name);
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class, invoke).setup();
        // No video page: the Biu tab refreshes with the video as its top item, counted as a share visit.
        assertNull(RoutedScreen.nextStarted(VideoPageActivity.class));
        assertEquals("share", AppGlobals.getEntry());
        RoutedScreen.waitFor(() -> {
            for (StubServer.Request r : server.requests("/api/v1/rockets/qualityWithFilter")) {
                if ("1003".equals(r.params.get("top_item_id"))) {
                    return true;
                }
            }
            return false;
        });

        // A push link to another screen opens it, marked as coming from push.
        home.newIntent(new Intent("com.elrinix.biubiu.intent.action.INVOKE",
                Uri.parse("rocketsbiu://user?uid=u101&entry=push")));
        RoutedScreen.settle(200);
        Intent user = RoutedScreen.nextStarted(MeActivity.class);
        Bundle extra = user.getBundleExtra("router_extra");
        assertEquals("u101", extra.getString("uid"));
        assertEquals("biu.push.0.0", extra.getString("spm"));
        // Home is the app's current activity (a static) until it is destroyed.
        home.pause().stop().destroy();
    }

    @Test
    public void linksBecomeRoutes() throws Exception {
        RoutedScreen.server();
        // webview?url= opens the common web page on that url, its whole query included.
        assertTrue(RocketsRouter.tryOpenUrl("rocketsbiu://webview?url=http%3A%2F%2Fmobile-web.example%2Fview%2F"
                + "topicRanking.html%3Ftopic_id%3Dt1%26title%3DMonsoon", RuntimeEnvironment.getApplication(), null));
        RoutedScreen.settle(200);
        Bundle web = RoutedScreen.nextStarted(CommonWebActivity.class).getBundleExtra("router_extra");
        assertEquals("web_win", web.getString("path"));
        assertEquals("http://mobile-web.example/view/topicRanking.html?topic_id=t1&title=Monsoon", web.getString("router_refer_url"));

        // A web link with no route of its own opens in the common web page.
        assertTrue(RocketsRouter.tryOpenUrl("https://other.example/page?x=1", RuntimeEnvironment.getApplication(), "biu.a.0.0"));
        RoutedScreen.settle(200);
        web = RoutedScreen.nextStarted(CommonWebActivity.class).getBundleExtra("router_extra");
        assertEquals("https://other.example/page?x=1&spm=biu.a.0.0", web.getString("router_refer_url"));
        // Other schemes are no app links.
        assertTrue(!RocketsRouter.tryOpenUrl("market://details?id=com.whatsapp", RuntimeEnvironment.getApplication(), null));

        // The video id of a link: the outer entry wins over the inner one; other routes have none.
        VideoPageHelper.VideoPageParams p = VideoPageHelper.parseVideoParams(Uri.parse(
                "https://mobile-web.example/video?entry=share&rocketsbiu_router=rocketsbiu%3A%2F%2Fvideo%3Fvid%3D7%26entry%3Dpush"));
        assertEquals("7", p.vid);
        assertEquals("share", p.entry);
        assertEquals("push", VideoPageHelper.parseVideoParams(Uri.parse("rocketsbiu://video?vid=8&entry=push")).entry);
        assertNull(VideoPageHelper.parseVideoParams(Uri.parse("rocketsbiu://topic?tid=8")));
        assertNull(VideoPageHelper.parseVideoParams(Uri.parse("rocketsbiu://video?entry=push")));

        // An unknown host reports DO_NOTHING to its callback (the app sets no default path).
        final List<IRouteCallback.RouteStatusCode> codes = new ArrayList<>();
        RocketsRouter.openUrlWithCallback(null, "nohost?x=2", RuntimeEnvironment.getApplication(), -1, -1,
                new IRouteCallback() {
                    @Override
                    public void onRouteAction(RouteRequest request, RouteStatusCode code) {
                        codes.add(code);
                    }
                });
        RoutedScreen.settle(200);
        assertEquals(1, codes.size());
        assertEquals(IRouteCallback.RouteStatusCode.DO_NOTHING, codes.get(0));
    }
}
