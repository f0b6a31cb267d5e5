package com.elrinix.biubiu.features.videopage;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.homepage.HomeSteps;
import com.elrinix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.Callable;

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

    static Callable<Boolean> shows(final ActivityController<?> c, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(c.get().getWindow().getDecorView()).contains(text);
            }
        };
    }
}
