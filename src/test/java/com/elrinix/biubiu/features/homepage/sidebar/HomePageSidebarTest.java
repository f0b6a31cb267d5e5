package com.elrinix.biubiu.features.homepage.sidebar;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.homepage.HomePageActivity;
import com.elrinix.stubserver.StubServer;
import com.uc.woodpecker.view.BugsreportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's feedback entry: with storage granted, FeedbackPermissionCallback starts the
 * feedback tool (the report screen, since it is started from the application context).
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageSidebarTest {

    @Test
    public void theFeedbackEntryStartsTheFeedbackToolOnceStorageIsGranted() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ViewGroup items = home.findViewById(R.id.item_container);
        View feedback = null;
        for (long end = System.currentTimeMillis() + 10000; feedback == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < items.getChildCount(); i++) {
                TextView title = (TextView) ((ViewGroup) items.getChildAt(i)).getChildAt(0);
                if ("Feedback".contentEquals(title.getText())) {
                    feedback = items.getChildAt(i);
                }
            }
        }
        assertNotNull("no feedback entry", feedback);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // started by Home itself
        }

        feedback.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(BugsreportActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
