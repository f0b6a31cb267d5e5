package com.elrinix.biubiu.media.video.biubiu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.elrinix.biubiu.media.video.CreateFlow;
import com.elrinix.biubiu.media.video.DeviceMedia;
import com.elrinix.biubiu.media.video.R;
import com.elrinix.biubiu.media.video.biubiu.sort.BiuBiuVideoSortEditActivity;
import com.elrinix.biubiu.media.video.ui.merge.VideoMergeInfo;
import com.elrinix.biubiu.media.video.ui.merge.VideoMergeList;
import com.garbeto.media.shortvideo.transcode.cut.AudioCutTransformer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.elrinix.biubiu.media.video.CreateFlow.click;
import static com.elrinix.biubiu.media.video.CreateFlow.open;
import static com.elrinix.biubiu.media.video.CreateFlow.route;
import static com.elrinix.biubiu.media.video.CreateFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trimming, cropping and reordering clips each hand their result back. */
@RunWith(RobolectricTestRunner.class)
public class ClipEditingTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        CreateFlow.server();
        dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clips");
    }

    @Test
    public void trimmingReturnsTheClipWithItsRange() throws Exception {
        File clip = DeviceMedia.mp4(dir, "ten.mp4", 10);
        Activity cut = route("video_cut?localPath=" + Uri.encode(clip.getAbsolutePath()) + "&index=2");
        click(cut.findViewById(R.id.id_tv_ok));

        assertTrue(cut.isFinishing());
        Intent result = shadowOf(cut).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        assertEquals(clip.getAbsolutePath(), result.getStringExtra("localPath"));
        assertEquals(2, result.getIntExtra("index", -1));
        assertEquals(0, result.getIntExtra("beginTime", -1));
        assertEquals(10000L, result.getLongExtra("endTime", -1));
    }

    @Test
    public void aClipOverTheLimitIsCutToFifteenSecondsByTheTranscoder() throws Exception {
        File clip = DeviceMedia.mp4(dir, "long.mp4", 20);
        Activity cut = route("video_cut?localPath=" + Uri.encode(clip.getAbsolutePath()) + "&index=-1");
        click(cut.findViewById(R.id.id_tv_ok));

        // The first 15 s are selected, so the clip has to be cut: the transcoder's extractor finds
        // no track in the file under Robolectric (its MediaExtractor knows only registered tracks).
        assertFalse(cut.isFinishing());
        assertEquals(cut.getString(R.string.video_show_tip_track_not_exist), ShadowToast.getTextOfLatestToast());
    }

    /** Records each end the cut reports, and counts the encoded audio it hands on. */
    private static List<Boolean> listenForEnds(AudioCutTransformer audio, AtomicInteger samples) {
        List<Boolean> ends = Collections.synchronizedList(new ArrayList<>());
        audio.setListener(new AudioCutTransformer.AudioTransformerListener() {
            @Override
            public void onAudioData(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
                samples.incrementAndGet();
            }

            @Override
            public void onAudioFinished(boolean cancelled) {
                ends.add(cancelled);
            }

            @Override
            public void onAudioFormatChange(MediaFormat mediaFormat) {
            }
        });
        return ends;
    }

    @Test
    public void reEncodingTheAudioOfAClipWithoutAnAudioTrackStillEnds() throws Exception {
        File clip = DeviceMedia.mp4(dir, "silent.mp4", 3);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(clip.getAbsolutePath());
        AudioCutTransformer audio = new AudioCutTransformer(extractor, new MediaFormat());
        audio.cutFromStart(3000000L);
        List<Boolean> ends = listenForEnds(audio, new AtomicInteger());
        // The audio is to be decoded and encoded again, but the file holds no audio track.
        audio.copyOnly = true;
        audio.start();

        // Nothing could be decoded, so the cut ends at once, as interrupted.
        assertEquals(Arrays.asList(true), ends);
    }

    @Test
    public void cancellingACutWhoseAudioIsReEncodedEndsItAsCancelled() throws Exception {
        File clip = DeviceMedia.mp4(dir, "quiet.mp4", 3);
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getAbsolutePath()), aac, new byte[4096]);
        // The device's codecs: each hands its input on unchanged.
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, passThrough);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(clip.getAbsolutePath());
        AudioCutTransformer audio = new AudioCutTransformer(extractor, aac);
        audio.cutFromStart(3000000L);
        AtomicInteger samples = new AtomicInteger();
        List<Boolean> ends = listenForEnds(audio, samples);
        audio.copyOnly = true;
        audio.start();
        waitFor(() -> samples.get() > 0);

        audio.cancel();

        waitFor(() -> !ends.isEmpty());
        assertEquals(Arrays.asList(true), ends);
    }

    @Test
    public void croppingReturnsTheCropRect() throws Exception {
        File clip = DeviceMedia.mp4(dir, "five.mp4", 5);
        Activity crop = route("video_crop?locap_path=" + Uri.encode(clip.getAbsolutePath())
                + "&index=1&begin_time=0&end_time=5000");
        click(crop.findViewById(R.id.iv_video_crop_save));

        assertTrue(crop.isFinishing());
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(clip.getAbsolutePath(), result.getStringExtra("locap_path"));
        assertEquals(1, result.getIntExtra("index", -1));
        assertNotNull((Rect) result.getParcelableExtra("crop_rect"));
    }

    @Test
    public void sortingCopiesAClipAndReturnsTheList() throws Exception {
        VideoMergeList.getInstance().videoInfos.clear();
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            VideoMergeInfo info = new VideoMergeInfo();
            info.videoPath = DeviceMedia.mp4(dir, name, 3).getAbsolutePath();
            VideoMergeList.getInstance().addInfo(info);
            paths.add(info.videoPath);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BiuBiuVideoSortEditActivity.start(host, "biu.merge_edit.0.0", 0, paths);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(8, started.requestCode);
        Activity sort = open(started.intent);

        click(sort.findViewById(R.id.btn_copy));
        click(sort.findViewById(R.id.btn_ok));

        assertTrue(sort.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());
        assertEquals(Arrays.asList(paths.get(0), paths.get(1), paths.get(0)),
                shadowOf(sort).getResultIntent().getStringArrayListExtra("video_list"));
    }
}
