package com.uc.woodpecker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.homepage.HomePageActivity;
import com.elrinix.stubserver.SdkEndpoints;
import com.elrinix.stubserver.StubServer;
import com.uc.woodpecker.view.BugsreportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs in a sandbox of its own (its instrumentedPackages names a package that does not
 * exist), which stands for a new process: woodpecker keeps its state in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public class BugReportTest {

    private static void collect(View view, Class<?> type, List<View> into) {
        if (type.isInstance(view)) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }

    private static View feedbackEntry(HomePageActivity home) {
        ViewGroup items = home.findViewById(R.id.item_container);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < items.getChildCount(); i++) {
                TextView title = (TextView) ((ViewGroup) items.getChildAt(i)).getChildAt(0);
                if ("Feedback".contentEquals(title.getText())) {
                    return items.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    @Config(instrumentedPackages = "new.process.woodpecker")
    public void reportWithAScreenshotArrivesZippedWithItsText() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        View feedback = feedbackEntry(home);
        assertNotNull("no feedback entry", feedback);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // started by Home itself
        }
        feedback.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BugsreportActivity.class.getName(), started.getComponent().getClassName());
        BugsreportActivity report = Robolectric.buildActivity(BugsreportActivity.class, started).setup().get();

        // A screenshot from the gallery through the add button.
        File shot = new File(app.getExternalFilesDir(null), "Screenshot_home.png");
        Bitmap bitmap = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(shot);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        List<View> adds = new ArrayList<>();
        collect(report.getWindow().getDecorView(), HorizontalScrollView.class, adds);
        View add = adds.get(0).findViewById(3);
        add.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(report).getNextStartedActivityForResult();
        assertNotNull(pick);
        shadowOf(report).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        shadowOf(Looper.getMainLooper()).idle();

        List<View> edits = new ArrayList<>();
        collect(report.getWindow().getDecorView(), EditText.class, edits);
        ((EditText) edits.get(0)).setText("The video froze after the second swipe");
        report.findViewById(0).performClick();

        SdkEndpoints.Upload sent = null;
        for (long end = System.currentTimeMillis() + 10000; sent == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            sent = SdkEndpoints.of(server).reports().isEmpty() ? null : SdkEndpoints.of(server).reports().get(0);
        }
        assertNotNull("no report arrived", sent);
        assertEquals("The video froze after the second swipe", sent.fields.get("description"));
        assertEquals("biubiu_android_intl", sent.fields.get("k3_project"));
        assertEquals(1, sent.files.size());
        Map.Entry<String, byte[]> zip = sent.files.entrySet().iterator().next();
        assertTrue(zip.getKey(), zip.getKey().endsWith("ScreenShot.jpg.zip"));
        ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip.getValue()));
        ZipEntry entry = entries.getNextEntry();
        assertNotNull(entry);
        assertTrue(entry.getName(), entry.getName().endsWith("ScreenShot.jpg"));

        for (long end = System.currentTimeMillis() + 5000; !report.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the report screen stays open", report.isFinishing());
    }

    @Test
    @Config(instrumentedPackages = "new.process.woodpecker.bird")
    public void theBirdTakesAScreenshotAndOpensTheReportWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Started on a screen of the host app, the tool shows its floating bird there.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        WoodPeckerWrapper.getWoodPeckerWrapperInstance().initWoodPecker(screen, null, null, 2, true);
        View bird = ReflectionHelpers.getField(BugsReportController.getInstance(), "mBugsReportFloatView");
        assertNotNull(bird);
        bird.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bird.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));

        Intent started = null;
        for (long end = System.currentTimeMillis() + 5000; started == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            started = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull("no report screen", started);
        assertEquals(BugsreportActivity.class.getName(), started.getComponent().getClassName());
        File shot = new File(started.getStringExtra("screenShotName"));
        assertTrue(shot.getPath(), shot.isFile() && shot.length() > 0);
    }

    @Test
    @Config(instrumentedPackages = "new.process.woodpecker.drag")
    public void theBirdDraggedToTheRightEdgeStaysOnScreen() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        WoodPeckerWrapper.getWoodPeckerWrapperInstance().initWoodPecker(screen, null, null, 2, true);
        View bird = ReflectionHelpers.getField(BugsReportController.getInstance(), "mBugsReportFloatView");
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        bird.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        bird.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, width - 1, 100, 0));
        WindowManager.LayoutParams at = ReflectionHelpers.getField(bird, "mIconViewWindowParams");
        int iconWidth = ReflectionHelpers.getField(bird, "mStayInEdgeIconWidth");
        assertTrue(at.x + " + " + iconWidth + " > " + width, at.x + iconWidth <= width);
    }
}
