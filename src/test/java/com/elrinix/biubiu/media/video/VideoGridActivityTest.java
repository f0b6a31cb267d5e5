package com.elrinix.biubiu.media.video;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrinix.biubiu.features.post.BiuBiuVideoMergePostActivity;
import com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static com.elrinix.biubiu.media.video.CreateFlow.answerPermissions;
import static com.elrinix.biubiu.media.video.CreateFlow.idle;
import static com.elrinix.biubiu.media.video.CreateFlow.open;
import static com.elrinix.biubiu.media.video.CreateFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album lists the device's videos; a short one goes on to posting, a long one to trimming first. */
@RunWith(RobolectricTestRunner.class)
public class VideoGridActivityTest {
    private Application app;
    private File dir;
    private DeviceMedia.Store store;

    @Before
    public void setUp() throws Exception {
        CreateFlow.server();
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getExternalFilesDir(null), "DCIM");
        store = DeviceMedia.mediaStore();
    }

    /** The album as the create flow opens it for the challenge c1, with its storage read granted. */
    private VideoGridActivity album(Intent extras) throws Exception {
        Activity host = CreateFlow.route("biubiu_challenge");
        VideoCameraManager.createMemeVideo("biu.challenge.head.shoot", host, "c1", "Dance Off");
        Intent intent = answerPermissions(host).next.intent;
        if (extras != null) {
            intent.putExtras(extras);
        }
        final VideoGridActivity album = open(intent);
        answerPermissions(album);
        return album;
    }

    private static View cell(final VideoGridActivity album, final int position) throws Exception {
        final RecyclerView grid = album.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() > position && grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theAlbumListsTheDevicesVideosAndAShortOneGoesOnToPosting() throws Exception {
        File shortClip = DeviceMedia.mp4(dir, "short.mp4", 5);
        File longClip = DeviceMedia.mp4(dir, "long.mp4", 20);
        DeviceMedia.addVideo(store, shortClip, 5000, 200);
        DeviceMedia.addVideo(store, longClip, 20000, 100);
        VideoGridActivity album = album(null);

        RecyclerView grid = album.findViewById(R.id.recyclerView);
        cell(album, 2);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("0:05", ((TextView) cell(album, 1).findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("0:20", ((TextView) cell(album, 2).findViewById(R.id.tv_duration)).getText().toString());

        cell(album, 1).performClick();
        idle();
        Intent post = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(BiuBiuVideoMergePostActivity.class.getName(), post.getComponent().getClassName());
        Bundle extra = post.getBundleExtra("router_extra");
        assertEquals(shortClip.getAbsolutePath(), extra.getString("localPath"));
        assertEquals("c1", extra.getString("challenge_id"));
        assertEquals("Dance Off", extra.getString("challenge_title"));
        assertEquals("true", extra.getString("delete"));
        assertTrue(album.isFinishing());

        // The posting page takes the challenge as the title to post under.
        Activity page = open(post);
        assertEquals("Dance Off", ((com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoTitleEditWidget)
                page.findViewById(com.elrinix.biubiu.R.id.biu_title_edit_widget)).getTitle());
    }

    @Test
    public void aClipOverFifteenSecondsGoesToTrimmingAndComesBackWithTheRange() throws Exception {
        File longClip = DeviceMedia.mp4(dir, "long.mp4", 20);
        DeviceMedia.addVideo(store, longClip, 20000, 100);
        VideoGridActivity album = album(null);

        cell(album, 1).performClick();
        idle();
        ShadowActivity.IntentForResult cut = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(BiuBiuVideoEditActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(2, cut.requestCode);
        assertEquals(longClip.getAbsolutePath(), cut.intent.getBundleExtra("router_extra").getString("localPath"));
        assertEquals("-1", cut.intent.getBundleExtra("router_extra").getString("index"));

        File trimmed = DeviceMedia.mp4(dir, "trimmed.mp4", 15);
        shadowOf(album).receiveResult(cut.intent, Activity.RESULT_OK, new Intent().putExtra("localPath", trimmed.getAbsolutePath())
                .putExtra("index", -1).putExtra("beginTime", 0).putExtra("endTime", 15000L));
        idle();
        Intent post = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(BiuBiuVideoMergePostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(trimmed.getAbsolutePath(), post.getBundleExtra("router_extra").getString("localPath"));
        assertEquals("c1", post.getBundleExtra("router_extra").getString("challenge_id"));
    }

    @Test
    public void askedForAClipTheAlbumReturnsItInsteadOfPosting() throws Exception {
        File shortClip = DeviceMedia.mp4(dir, "short.mp4", 5);
        DeviceMedia.addVideo(store, shortClip, 5000, 100);
        Bundle request = new Bundle();
        request.putInt("request_type", 7);
        VideoGridActivity album = album(new Intent().putExtras(request));

        cell(album, 1).performClick();
        idle();
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        Bundle result = shadowOf(album).getResultIntent().getBundleExtra("router_extra");
        assertEquals(shortClip.getAbsolutePath(), result.getString("localPath"));
        assertEquals("c1", result.getString("challenge_id"));
    }

    @Test
    public void aDeviceWithoutVideosShowsTheEmptyView() throws Exception {
        final VideoGridActivity album = album(null);
        waitFor(() -> album.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
    }
}
