package com.elrinix.biubiu.features.post;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.db.DataBaseProvider;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.LoginActivity;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.post.helper.PostHelper;
import com.elrinix.biubiu.floatwindow.base.FloatWindowManager;
import com.elrinix.biubiu.floatwindow.impl.upload.uploading.RoundProgressBar;
import com.elrinix.biubiu.media.video.CreateFlow;
import com.elrinix.biubiu.media.video.DeviceMedia;
import com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoRecordActivity;
import com.garbeto.media.facade.effect.VideoEffectProcessor;
import com.elrinix.biubiu.ugc.UgcTaskManager;
import com.elrinix.biubiu.ugc.UgcTaskUploadDispatcher;
import com.elrinix.biubiu.ugc.UgcUploadQueueManager;
import com.elrinix.biubiu.ugc.db.UgcPostStore;
import com.elrinix.biubiu.ugc.db.dao.UgcUploadDao;
import com.elrinix.biubiu.ugc.db.entity.ChallengeEntity;
import com.elrinix.biubiu.ugc.db.entity.UgcDefaults;
import com.elrinix.biubiu.ugc.db.entity.UgcPostEntity;
import com.elrinix.biubiu.ugc.db.entity.UgcTask;
import com.elrinix.biubiu.ugc.db.entity.UgcVideoUploadEntity;
import com.elrinix.stubserver.StubServer;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;

import static com.elrinix.biubiu.media.video.CreateFlow.click;
import static com.elrinix.biubiu.media.video.CreateFlow.open;
import static com.elrinix.biubiu.media.video.CreateFlow.route;
import static com.elrinix.biubiu.media.video.CreateFlow.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing checks the title and the login, creates a new challenge, then processes the
 * clip; a queued post uploads in the background with a floating progress window, then the share
 * window, and shows in the feed; an unsent post is back after the next login.
 */
@RunWith(RobolectricTestRunner.class)
public class BiuBiuVideoPostActivityTest {
    private StubServer server;
    private Application app;
    private File clip;

    @Before
    public void setUp() throws Exception {
        server = CreateFlow.server();
        app = RuntimeEnvironment.getApplication();
        clip = DeviceMedia.mp4(new File(app.getExternalFilesDir(null), "clips"), "clip.mp4", 5);
        server.clearRequests();
    }

    @After
    public void tearDown() throws Exception {
        CreateFlow.signOut();
    }

    private Activity postPage() throws Exception {
        return route("biubiu_post?localPath=" + Uri.encode(clip.getAbsolutePath()) + "&from=choose");
    }

    /** Logs in through the login screen the app opened (the Facebook stand-in, then the server). */
    private void logIn(Intent loginIntent, String name) throws Exception {
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginManager.setTestLoginName(name);
        final Activity login = open(loginIntent);
        click(login.findViewById(R.id.fb_login));
        waitFor(() -> login.isFinishing());
        assertTrue(AccountManager.getInstance().isLogined());
    }

    /** Taps publish; the button's own throttle drops a second tap within 400 ms of wall-clock time. */
    private static void publish(Activity post) throws Exception {
        Thread.sleep(450);
        click(post.findViewById(R.id.btn_post));
    }

    /** What the app posted to the creator host's battle endpoint (searches are GETs). */
    private java.util.List<StubServer.Request> posts() {
        java.util.List<StubServer.Request> list = new java.util.ArrayList<>();
        for (StubServer.Request r : server.requests("/api/v1/battle")) {
            if (r.method.equals("POST")) {
                list.add(r);
            }
        }
        return list;
    }

    private static JSONArray items(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getJSONArray("items");
        }
    }

    @Test
    public void publishingChecksTheTitleAndTheLoginThenCreatesTheChallenge() throws Exception {
        BiuBiuVideoPostActivity post = (BiuBiuVideoPostActivity) postPage();

        // No title yet: a bubble asks for one and nothing else happens.
        publish(post);
        assertTrue(post.getBubbleTextView().popupWindow.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        click(post.findViewById(R.id.biu_title_edit_widget));
        ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(6, pick.requestCode);
        Activity title = open(pick.intent);
        ((EditText) title.findViewById(R.id.edit)).setText("Rainy days");
        click(title.findViewById(R.id.title_bar_right));
        shadowOf(post).receiveResult(pick.intent, shadowOf(title).getResultCode(), shadowOf(title).getResultIntent());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the title screen, started before
        }

        // Logged out: the login screen opens, and nothing is sent.
        publish(post);
        logIn(shadowOf(post).getNextStartedActivity(), "Riya Kapoor");
        assertTrue(posts().isEmpty());

        publish(post);
        waitFor(() -> posts().size() == 1);
        JSONObject create = new JSONObject(posts().get(0).body());
        assertEquals(621, create.getInt("item_type"));
        assertEquals("Rainy Days", create.getString("title"));
        assertEquals(AccountManager.getInstance().getAccountId(), posts().get(0).params.get("user_id"));

        // With the challenge made, the clip goes to the effect processor: its transcoder's
        // MediaExtractor finds no track under Robolectric, so processing reports a failure and
        // the page stays (no post is queued).
        waitFor(() -> post.getString(R.string.video_video_process_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(post.isFinishing());
        assertFalse(UgcUploadQueueManager.getInstance().isBusy());
    }

    @Test
    public void aQueuedPostUploadsInTheBackgroundAndShowsInTheFeed() throws Exception {
        CreateFlow.signIn("maker1", "Test Maker");
        // Recorded for a challenge: the record screen holds it for the post page.
        BiuBiuVideoRecordActivity.sChallengeId = "c1";
        BiuBiuVideoRecordActivity.sChallengeIdTitle = "Dance Off";
        BiuBiuVideoPostActivity screen = (BiuBiuVideoPostActivity) postPage();
        publish(screen);
        assertTrue(server.requests("/api/v1/battle").isEmpty());
        // Robolectric renders no frames, so the processor's GL pass fails; the page is handed the
        // output that pass makes on a device, the clip itself.
        waitFor(() -> screen.getString(R.string.video_video_process_failed).equals(ShadowToast.getTextOfLatestToast()));
        VideoEffectProcessor processor = org.robolectric.util.ReflectionHelpers.getField(screen, "mEffectProcessor");
        processor.listener.onFinished(clip.getAbsolutePath());
        assertTrue(screen.isFinishing());
        UgcTask task = org.robolectric.util.ReflectionHelpers.getField(UgcUploadQueueManager.getInstance(), "currentTask");
        UgcPostEntity entity = task.getPostEntity();
        assertEquals("5000", entity.video.duration);
        RoundProgressBar progress = null;
        // The server stand-in answers no request until this block ends, so the upload still runs.
        synchronized (server) {
            // The screen below the post page comes back, and the float windows move onto it.
            Activity below = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();

            // The progress window floats over the screen while the upload runs.
            assertTrue(UgcUploadQueueManager.getInstance().isBusy());
            ShadowWindowManagerImpl windows = Shadow.extract(below.getSystemService(android.content.Context.WINDOW_SERVICE));
            for (android.view.View v : windows.getViews()) {
                // the window shown last, on the screen below
                RoundProgressBar bar = v.findViewById(R.id.progress_bar);
                progress = bar != null ? bar : progress;
            }
        }
        assertTrue(progress != null);

        waitFor(() -> !UgcUploadQueueManager.getInstance().isBusy());
        assertTrue(task.isComplete());
        assertNull(FloatWindowManager.getInstance().getWindow(1));
        assertTrue(FloatWindowManager.getInstance().getWindow(2) != null);
        assertEquals(100, (int) org.robolectric.util.ReflectionHelpers.getField(progress, "mProgress"));

        assertEquals("maker1", server.requests("/api/v1/upload/token").get(0).params.get("queryId"));
        StubServer.Request part = server.requests("/api/v1/upload/start").get(0);
        assertEquals(String.valueOf(clip.length()), part.params.get("partSize"));
        JSONObject posted = new JSONObject(server.bodies("/api/v1/battle").get(0));
        assertEquals(622, posted.getInt("item_type"));
        String vid = posted.getJSONObject("extra").getJSONObject("ugc_data").getJSONArray("video").getJSONObject(0).getString("vid");
        assertEquals(vid, entity.video.vid);

        String itemId = task.getResultData().getId();
        JSONObject stored = server.store().video(itemId);
        assertEquals("maker1", stored.getString("authorId"));
        assertEquals("c1", stored.getString("challengeId"));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(stored.getString("file")).toPath()));
        assertEquals(itemId, items("http://feed.example/api/v1/rockets/new?size=10").getJSONObject(0).getString("id"));
        assertEquals(itemId, items("http://profiles.example/api/rocket/myVideos?query_user_id=maker1&size=10")
                .getJSONObject(0).getString("id"));
    }

    /** The post of this clip among the tasks the app lists, or null. */
    private static UgcTask restored(File file) {
        for (UgcTask task : new java.util.ArrayList<>(UgcTaskManager.getInstance().tasks)) {
            if (task.getPostEntity().video != null && file.getAbsolutePath().equals(task.getPostEntity().video.path)) {
                return task;
            }
        }
        return null;
    }

    @Test
    public void anUnsentPostIsBackAfterTheNextLogin() throws Exception {
        BiuBiuVideoPostActivity post = (BiuBiuVideoPostActivity) postPage();
        AccountManager.getInstance().loginForActivityResult("biu.edit.jump.post", post, -1);
        logIn(shadowOf(post).getNextStartedActivity(), "Riya Kapoor");
        UgcTaskManager.getInstance();

        // The app stopped after the post was stored but before its upload ended; a second post's
        // clip has gone since.
        File gone = DeviceMedia.mp4(clip.getParentFile(), "gone.mp4", 3);
        for (File file : Arrays.asList(clip, gone)) {
            UgcPostEntity entity = new UgcPostEntity();
            entity.challenge = new ChallengeEntity();
            entity.challenge.title = "Dance Off";
            entity.video = new UgcVideoUploadEntity();
            entity.video.path = file.getAbsolutePath();
            entity.task_id = PostHelper.generatePostId() + file.getName();
            UgcPostStore.insertPost(entity).start();
        }
        assertTrue(gone.delete());
        waitFor(() -> true);
        assertNull(restored(clip));

        AccountManager.getInstance().logout((platform, result, account) -> { });
        waitFor(() -> !AccountManager.getInstance().isLogined());
        AccountManager.getInstance().loginForActivityResult("biu.edit.jump.post", post, -1);
        logIn(shadowOf(post).getNextStartedActivity(), "Riya Kapoor");

        waitFor(() -> restored(clip) != null);
        UgcTask restored = restored(clip);
        assertNull(restored(gone));
        assertEquals(UgcTask.TASK_STATE_FAIL, restored.getState());
    }

    @Test
    public void anUnsentPostStaysInItsListAfterTheNextLogin() throws Exception {
        BiuBiuVideoPostActivity post = (BiuBiuVideoPostActivity) postPage();
        AccountManager.getInstance().loginForActivityResult("biu.edit.jump.post", post, -1);
        logIn(shadowOf(post).getNextStartedActivity(), "Riya Kapoor");
        UgcTaskManager.getInstance();

        // Posted from a topic's page: the post belongs to that page's list.
        UgcPostEntity entity = new UgcPostEntity();
        entity.video = new UgcVideoUploadEntity();
        entity.video.path = clip.getAbsolutePath();
        entity.task_id = PostHelper.generatePostId();
        entity.setCardSourceType(CardDataSourceType.TOPIC_DETAILS);
        entity.setGroupID("t1");
        // Stored before the account changes, off the main thread as the app stores it.
        Thread store = new Thread(() -> DataBaseProvider.getPersonalDataBase().getDao(UgcUploadDao.class).insert(entity));
        store.start();
        store.join();

        AccountManager.getInstance().logout((platform, result, account) -> { });
        waitFor(() -> !AccountManager.getInstance().isLogined());
        AccountManager.getInstance().loginForActivityResult("biu.edit.jump.post", post, -1);
        logIn(shadowOf(post).getNextStartedActivity(), "Riya Kapoor");

        waitFor(() -> restored(clip) != null);
        UgcPostEntity restored = restored(clip).getPostEntity();
        assertEquals(CardDataSourceType.TOPIC_DETAILS, restored.getCardDataSourceType());
        assertEquals("t1", restored.getGroupID());
    }
}
