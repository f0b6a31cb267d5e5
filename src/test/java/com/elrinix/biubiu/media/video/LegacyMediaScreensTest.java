package com.elrinix.biubiu.media.video;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.UploadActivity;
import com.elrinix.biubiu.media.video.bean.MusicBean;
import com.elrinix.biubiu.media.video.constants.VideoConstants;
import com.elrinix.biubiu.media.video.ui.video.bean.LocalMedia;
import com.elrinix.stubserver.CommentMusicEndpoints;
import com.elrinix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.elrinix.biubiu.media.video.CreateFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The legacy camera, music and preview screens: each opens by its intent and shows its
 * layout; the music screen lists the library of the server stand-in and hands back the music the
 * user downloads and adds.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyMediaScreensTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.store().reset();
        server.clearRequests();
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(48000, 0));
    }

    @Test
    public void aMusicFromTheServerIsDownloadedAndHandedBack() throws Exception {
        Activity screen = Robolectric.buildActivity(SelectMusicActivity.class,
                new Intent(app, SelectMusicActivity.class)).setup().get();
        final RecyclerView list = screen.findViewById(R.id.music_lib_recycle);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("1", server.requests("/api/v1/audioList").get(0).params.get("start"));
        layout(list);
        View row = list.getChildAt(1);
        assertEquals("Chai Break", text(row, R.id.music_name));
        assertEquals("Kettle Crew", text(row, R.id.music_otherName));
        assertEquals("00:48", text(row, R.id.timelength));
        assertEquals(View.GONE, screen.findViewById(R.id.loadingErrorLv).getVisibility());

        // A tap downloads the audio; once it is here the row offers "add", which hands it back.
        row.findViewById(R.id.mus).performClick();
        assertNotNull(server.await("/audio/m2.m4a", 1, 5000));
        waitFor(() -> {
            layout(list);
            return list.getChildAt(1).findViewById(R.id.musicPrbar).getVisibility() == View.GONE;
        });
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.btn).getVisibility());
        list.getChildAt(1).findViewById(R.id.btn).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        MusicBean music = shadowOf(screen).getResultIntent().getParcelableExtra(VideoConstants.MUSIC_BEAN_KEY);
        assertEquals("m2", music.musicId);
        assertTrue(new File(music.filePath).isFile());
    }

    @Test
    public void theCameraEditAndPreviewScreensOpenByIntentAndShowTheirLayouts() throws Exception {
        File clip = clip("clip.mp4", 10000);
        Bundle routerExtra = new Bundle();
        routerExtra.putString("challenge_id", "c1");
        LocalMedia media = new LocalMedia();
        media.sourcePath = clip.getPath();
        media.duration = 10000;

        Activity record = open(new Intent(app, VideoRecordActivity.class).putExtra("router_extra", routerExtra));
        assertShown(record, R.id.recordView);
        assertEquals("c1", VideoRecordActivity.getChallengeId());
        assertShown(open(new Intent(app, VideoShowActivity.class).putExtra("localMedia", media)), R.id.videoView);
        assertShown(open(new Intent(app, VideoEditActivity.class).putExtra("localPath", clip.getPath())), R.id.id_video_view);
        assertShown(open(new Intent(app, VideoPreviewActivity.class).putExtra("localPath", clip.getPath())), R.id.playerView);
        Activity upload = open(new Intent(app, UploadActivity.class));
        assertTrue(shows(upload.getWindow().getDecorView(), "Upload"));
    }

    @Test
    public void anEmptyLibraryShowsTheNoContentLayout() throws Exception {
        CommentMusicEndpoints.clearMusics(server.store());
        Activity screen = Robolectric.buildActivity(SelectMusicActivity.class,
                new Intent(app, SelectMusicActivity.class)).setup().get();
        final View error = screen.findViewById(R.id.loadingErrorLv);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.loadingView).getVisibility());
        assertEquals(app.getString(R.string.music_no_content), text(screen.getWindow().getDecorView(), R.id.tv_error_tips));

        // Retry asks for the first page again and shows what the library now holds.
        CommentMusicEndpoints.putMusic(server.store(), new JSONObject().put("id", "m9").put("name", "Fresh Beat").put("duration", 30));
        screen.findViewById(R.id.errorRefreshTv).performClick();
        final RecyclerView list = screen.findViewById(R.id.music_lib_recycle);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("1", server.requests("/api/v1/audioList").get(1).params.get("start"));
    }

    @Test
    public void theNextMusicPageStartsAfterTheFirst() throws Exception {
        for (int i = 0; i < 14; i++) {
            CommentMusicEndpoints.putMusic(server.store(), new JSONObject().put("id", "x" + i).put("name", "Track " + i).put("duration", 60));
        }
        Activity screen = Robolectric.buildActivity(SelectMusicActivity.class,
                new Intent(app, SelectMusicActivity.class)).setup().get();
        final RecyclerView list = screen.findViewById(R.id.music_lib_recycle);
        waitFor(() -> list.getAdapter().getItemCount() == 15);

        // The user is at the end of the list and drags it up.
        list.scrollToPosition(14);
        idle(200);
        drag(list);
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        assertEquals("16", server.requests("/api/v1/audioList").get(1).params.get("start"));
    }

    @Test
    public void aMissingVideoClosesTheShowScreen() {
        LocalMedia media = new LocalMedia();
        media.sourcePath = new File(app.getCacheDir(), "gone.mp4").getPath();
        Activity show = Robolectric.buildActivity(VideoShowActivity.class,
                new Intent(app, VideoShowActivity.class).putExtra("localMedia", media)).setup().get();
        assertTrue(show.isFinishing());
        assertEquals(app.getString(R.string.video_show_tip_file_not_exist), ShadowToast.getTextOfLatestToast());
    }

    /** Opened without a video path, the edit screen shows its tip and closes before laying out a cut. */
    @Test
    public void anEditScreenWithoutAVideoCloses() {
        ActivityController<VideoEditActivity> edit = Robolectric.buildActivity(VideoEditActivity.class,
                new Intent(app, VideoEditActivity.class)).create();
        // Created, then destroyed, as the system does with a screen finished in onCreate. (One that
        // ran on posts its playback cursor without end, and the main looper would never idle.)
        assertTrue(edit.get().isFinishing());
        assertEquals(app.getString(R.string.video_show_tip_file_not_exist2), ShadowToast.getTextOfLatestToast());
        assertEquals("cut bar laid out", 0, ((ViewGroup) edit.get().findViewById(R.id.id_seekbar_layout)).getChildCount());
        edit.destroy();
    }

    @Test
    public void aVideoOverTheLimitOpensTheShowScreenInClipMode() throws Exception {
        LocalMedia media = new LocalMedia();
        media.sourcePath = clip("long.mp4", 60000).getPath();
        media.duration = 60000;
        Activity show = open(new Intent(app, VideoShowActivity.class).putExtra("localMedia", media));
        assertEquals(View.VISIBLE, show.findViewById(R.id.id_left_layout_0).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.id_left_layout_1).getVisibility());
        assertEquals(app.getString(R.string.video_edit_clip), text(show.getWindow().getDecorView(), R.id.id_tv_edit));
    }

    // ---------------------------------------------------------------- steps

    private File clip(String name, long durationMs) throws Exception {
        File file = new File(app.getCacheDir(), name);
        new FileOutputStream(file).close();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(500);
        assertFalse(cls.getSimpleName() + " finished", activity.isFinishing());
        return activity;
    }

    private static void assertShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue(view.isShown());
    }

    private static void drag(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 0; y -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
