package com.elrinix.biubiu.media.video;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.route.RouteHelper;
import com.elrinix.biubiu.features.homepage.HomePageActivity;
import com.elrinix.biubiu.media.video.ui.video.bean.FunctionConfig;
import com.elrinix.biubiu.base.util.ClickThrottle;
import com.elrinix.biubiu.features.post.helper.PostHelper;
import com.elrinix.biubiu.ugc.UgcTaskUploadDispatcher;
import com.elrinix.biubiu.ugc.db.entity.UgcPostEntity;
import com.elrinix.biubiu.ugc.db.entity.UgcTask;
import com.elrinix.biubiu.ugc.db.entity.UgcVideoUploadEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static com.elrinix.biubiu.media.video.CreateFlow.answerPermissions;
import static com.elrinix.biubiu.media.video.CreateFlow.click;
import static com.elrinix.biubiu.media.video.CreateFlow.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The shoot button (and the meme routes) ask for storage, camera and audio, then open the album. */
@RunWith(RobolectricTestRunner.class)
public class VideoCameraManagerTest {
    private Activity home;

    @Before
    public void setUp() throws Exception {
        CreateFlow.server();
        home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class)).setup().get();
        idle();
    }

    @Test
    public void shootAsksForThePermissionsThenOpensTheAlbum() throws Exception {
        click(home.findViewById(R.id.iv_homepage_go_battle));
        CreateFlow.Answered answered = answerPermissions(home);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO), answered.asked);

        ShadowActivity.IntentForResult album = answered.next;
        assertEquals(VideoGridActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(4, album.requestCode);
        FunctionConfig config = (FunctionConfig) album.intent.getSerializableExtra("function_config");
        assertEquals(15000L, config.maxDuration);
        assertEquals(1L, config.minDuration);
        assertEquals("biu.home.head.shoot", album.intent.getBundleExtra("router_extra").getString("spm"));
    }

    @Test
    public void theMainRouteCarriesTheChallengeToTheAlbum() throws Exception {
        RouteHelper.navigator.navigate(
                "meme/main?challenge_id=c1&challenge_title=Dance%20Off&routenodetype=INNER", home);
        Intent album = answerPermissions(home).next.intent;
        assertEquals(VideoGridActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("c1", album.getStringExtra("challenge_id"));
        assertEquals("Dance Off", album.getStringExtra("challenge_title"));
    }

    @Test
    public void aDeniedPermissionKeepsTheAlbumClosed() throws Exception {
        RouteHelper.navigator.navigate("meme/make?topic_id=t1&topic_title=Monsoon%20memes&routenodetype=INNER", home);
        CreateFlow.Answered answered = answerPermissions(home, Manifest.permission.CAMERA);
        assertEquals(3, answered.asked.size());
        assertNull(answered.next);
        assertEquals(home.getString(R.string.video_permissions_approved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUploadInProgressBlocksASecondVideo() throws Exception {
        CreateFlow.signIn("maker3", "Busy Maker");
        UgcPostEntity post = new UgcPostEntity();
        post.video = new UgcVideoUploadEntity();
        post.video.path = DeviceMedia.mp4(new File(home.getExternalFilesDir(null), "up"), "clip.mp4", 3).getAbsolutePath();
        post.task_id = PostHelper.generatePostId();
        UgcTaskUploadDispatcher.getInstance().addTask(new UgcTask(post));

        // Tapped while the post is uploading (before its results reach the main thread).
        ClickThrottle.lastClickTime = 0;
        home.findViewById(R.id.iv_homepage_go_battle).performClick();
        idle();
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertNull(answerPermissions(home).next);
        assertEquals(home.getString(R.string.task_uploading_hint), ShadowToast.getTextOfLatestToast());
        CreateFlow.signOut();
    }
}
