package com.elrinix.biubiu.features.videopage;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.video.VideoEngine;
import com.elrinix.biubiu.base.video.VideoManager;
import com.elrinix.biubiu.base.video.VideoSourceUrlBean;
import com.elrinix.biubiu.base.video.strategy.parse.VideoSourceParseManager;
import com.elrinix.biubiu.features.homepage.HomeSteps;
import com.elrinix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.elrinix.biubiu.features.homepage.HomeSteps.texts;
import static com.elrinix.biubiu.features.homepage.HomeSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** By route: `video?vid=` opens that video's page; with the server down it offers a retry. */
@RunWith(RobolectricTestRunner.class)
public class VideoPageActivityTest {

    @Test
    public void routeOpensThatVideosPage() throws Exception {
        StubServer server = HomeSteps.server();

        final ActivityController<VideoPageActivity> c = HomeSteps.route("video?vid=1003");

        waitFor(shows(c, "Meera Iyer"));
        assertEquals("1003", server.requests("/api/v1/rockets/detail/video").get(0).params.get("itemId"));
        // Its author and its biumoji total (22 + 9 votes).
        assertTrue(texts(c.get().getWindow().getDecorView()).containsAll(Arrays.asList("Meera Iyer", "31")));
    }

    @Test
    public void withTheServerDownTheErrorViewRetriesWhenTapped() throws Exception {
        HomeSteps.server().stop();

        final ActivityController<VideoPageActivity> c = HomeSteps.route("video?vid=1003");

        waitFor(shows(c, "Failed to play, tap to retry"));
        StubServer.start();
        c.get().findViewById(R.id.rl_new_error_view).performClick();
        waitFor(shows(c, "Meera Iyer"));
    }

    /** Two players asking for one expired video's address while it is being fetched both get it. */
    @Test
    public void twoPlayersOfOneExpiredVideoBothGetItsAddress() throws Exception {
        HomeSteps.server();
        waitFor(() -> VideoEngine.getInstance().parserProvider != null);
        final List<String> urls = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 2; i++) {
            VideoManager.parseVideo("vd1003", "http://expired.example/vd1003.mp4", 0, new VideoSourceParseManager.OnResultCallBack() {
                @Override
                public void onResult(String vid, String url) {
                    urls.add(url);
                }

                @Override
                public void onError(String vid, String errorCode, String errorMessage) {
                    urls.add(errorCode);
                }

                @Override
                public String chooseTargetUrl(VideoSourceUrlBean bean) {
                    return bean.sdURL;
                }
            });
        }
        waitFor(() -> urls.size() == 2);
        assertTrue(urls.get(0).endsWith("vd1003_sd.mp4"));
        assertEquals(urls.get(0), urls.get(1));
    }

    static Callable<Boolean> shows(final ActivityController<?> c, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(c.get().getWindow().getDecorView()).contains(text);
            }
        };
    }
}
