package com.elrinix.biubiu.features.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.features.homepage.HomePageActivity;
import com.elrinix.biubiu.features.videopage.download.DownloadBuilder;
import com.elrinix.biubiu.media.video.CreateFlow;
import com.elrinix.biubiu.media.video.DeviceMedia;
import com.elrinix.biubiu.media.video.VideoCameraManager;
import com.elrinix.biubiu.media.video.biubiu.BiuBiuVideoEditActivity;
import com.elrinix.biubiu.media.video.utils.VideoFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static com.elrinix.biubiu.media.video.CreateFlow.answerPermissions;
import static com.elrinix.biubiu.media.video.CreateFlow.click;
import static com.elrinix.biubiu.media.video.CreateFlow.open;
import static com.elrinix.biubiu.media.video.CreateFlow.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A remix opens the merge post page with the source video's url; the page saves the
 * video once storage may be written and posts it as its clip, guides to trimming a long clip and
 * takes the trimmed clip back.
 */
@RunWith(RobolectricTestRunner.class)
public class BiuBiuVideoMergePostActivityTest {
    private static final String SOURCE = "http://video-cdn.example/v/vd1001.mp4";

    private Activity below;

    @Before
    public void setUp() throws Exception {
        CreateFlow.server();
        // A device with a mounted card and room on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        below = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class)).setup().get();
        CreateFlow.idle();
    }

    @Test
    public void aRemixSavesTheSourceVideoAndGuidesToTrimmingIt() throws Exception {
        // What the device's retriever reads from the saved copy: 40 s, over the 15 s limit.
        File saved = new File(VideoFileUtils.getStorageDirPath(), DownloadBuilder.buildFileName("vd1001"));
        DeviceMedia.register(saved, 40000, 16, 16);
        BiuBiuVideoMergePostActivity page = remix("vd1001", SOURCE);
        answerPermissions(page);
        waitFor(() -> saved.getAbsolutePath().equals(page.getClip()));
        try (InputStream in = new URL(SOURCE).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
        assertEquals("vd1001", ReflectionHelpers.<com.elrinix.biubiu.rebiu.bean.RebiuInfoBean>getField(page.mPostEntity, "rebiuInfo").itemid);

        // The first visit covers the page with the merge guide once; then the trim guide shows.
        waitFor(() -> !SharedPreferenceHelper.getSettingHelper(page).getBoolean("need_show_guide_video_merge", true));
        GuideTipManager guide = ReflectionHelpers.getField(page, "mGuideTipManager");
        waitFor(() -> guide.guideShowing);
        assertEquals("type_trim_video", guide.currentGuideType);

        View trim = page.findViewById(R.id.ll_trim_video);
        click(trim);
        assertFalse(guide.guideShowing);
        ShadowActivity.IntentForResult cut = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(BiuBiuVideoEditActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), cut.intent.getBundleExtra("router_extra").getString("localPath"));

        File trimmed = DeviceMedia.mp4(saved.getParentFile(), "trimmed.mp4", 12);
        shadowOf(page).receiveResult(cut.intent, Activity.RESULT_OK, new Intent().putExtra("localPath", trimmed.getAbsolutePath()));
        assertEquals(trimmed.getAbsolutePath(), page.getClip());
    }

    @Test
    public void aSourceThatCannotBeFetchedClosesThePage() throws Exception {
        BiuBiuVideoMergePostActivity page = remix("vd9999", "http://video-cdn.example/v/missing.mp4");
        answerPermissions(page);
        waitFor(() -> page.isFinishing());
        assertTrue(Arrays.asList(new File(VideoFileUtils.getStorageDirPath()).list()).stream().noneMatch(n -> n.endsWith(".mp4")));
    }

    /** The merge page the remix start opens, once the camera permissions are answered. */
    private BiuBiuVideoMergePostActivity remix(String vid, String url) throws Exception {
        VideoCameraManager.startVideoPostPage("biu.rebiu.public.rebiu", below, null, null, "1001", "Rainy days",
                vid, url, "0", "rebiu_details", "1001");
        return open(answerPermissions(below).next.intent);
    }
}
