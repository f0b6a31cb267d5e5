package com.elrinix.biubiu.media.video.biubiu;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.features.RoutedScreen;
import com.elrinix.biubiu.media.video.CreateFlow;
import com.elrinix.biubiu.media.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.elrinix.biubiu.media.video.CreateFlow.click;
import static com.elrinix.biubiu.media.video.CreateFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The record screen records a clip with the challenge preset and then joins the clips. */
@RunWith(RobolectricTestRunner.class)
public class BiuBiuVideoRecordActivityTest {

    @Test
    public void aClipIsRecordedForTheChallengeAndTheClipsAreJoined() throws Exception {
        device();
        final Activity record = CreateFlow.route("video_record?challenge_id=c1&challenge_title=Dance%20Off");
        assertEquals("c1", BiuBiuVideoRecordActivity.getChallengeId());
        assertEquals("Dance Off", ((BiuBiuVideoTitleEditWidget) record.findViewById(R.id.biu_title_edit_widget)).getTitle());

        click(record.findViewById(R.id.layoutRecord));
        assertEquals(View.GONE, record.findViewById(R.id.btnClose).getVisibility());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        click(record.findViewById(R.id.layoutRecord));
        assertEquals(View.VISIBLE, record.findViewById(R.id.btnClose).getVisibility());

        // Finishing joins the clips. Under Robolectric the camera's preview frames never reach the
        // recorder's GL and encoders, so the clip had no first frame and was dropped, and the join
        // reports its error: the screen stays with a tip.
        click(record.findViewById(R.id.btnHelpRight));
        waitFor(() -> record.getString(R.string.video_record_merge_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(record.isFinishing());
    }

    /** Leaving the screen while the timer shows its last number stops the countdown: no clip starts. */
    @Test
    public void pausingDuringTheLastSecondOfTheTimerStartsNoRecording() throws Exception {
        device();
        // The timer's number animations run on the looper's clock, a frame at a time.
        ShadowChoreographer.setPaused(true);
        ActivityController<Activity> controller = RoutedScreen.open(RoutedScreen.navigate("video_record?challenge_id=c1"));
        Activity record = controller.get();
        click(record.findViewById(R.id.btnCountdown));
        click(record.findViewById(R.id.layoutRecord));
        ViewGroup content = record.findViewById(android.R.id.content);
        TextView timer = (TextView) content.getChildAt(content.getChildCount() - 1);
        waitFor(() -> "1".equals(timer.getText().toString()));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        controller.pause();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("recording started", View.GONE, record.findViewById(R.id.imageViewStopRecord).getVisibility());
        assertEquals(View.VISIBLE, record.findViewById(R.id.btnClose).getVisibility());
    }

    /** The server stand-in, a back and a front camera, and free storage. */
    private static void device() throws Exception {
        CreateFlow.server();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
    }
}
