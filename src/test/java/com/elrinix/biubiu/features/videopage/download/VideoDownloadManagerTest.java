package com.elrinix.biubiu.features.videopage.download;

import android.Manifest;
import android.os.Environment;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.AccountTestSupport;
import com.elrinix.biubiu.base.login.LoginActivity;
import com.elrinix.biubiu.features.RoutedScreen;
import com.elrinix.biubiu.features.homepage.HomeSteps;
import com.elrinix.biubiu.features.videopage.VideoPageActivity;
import com.elrinix.stubserver.StubServer;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static com.elrinix.biubiu.features.homepage.HomeSteps.texts;
import static com.elrinix.biubiu.features.homepage.HomeSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The download button saves the video the server serves (its watermarked copy) to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadManagerTest {

    @Test
    public void downloadSavesTheServedVideoIntoTheCameraFolder() throws Exception {
        ActivityController<VideoPageActivity> c = signedInOnVideo1002();
        freeSpace(50000);

        c.get().findViewById(R.id.iv_new_download).performClick();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Video saved to the gallery".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        File[] saved = camera().listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(served("http://video-cdn.example/v/vd1002_water.mp4"), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void withTheStorageFullNothingIsSaved() throws Exception {
        ActivityController<VideoPageActivity> c = signedInOnVideo1002();
        freeSpace(0);

        c.get().findViewById(R.id.iv_new_download).performClick();
        HomeSteps.run(2000);

        assertEquals("Not enough storage space to save the video", ShadowToast.getTextOfLatestToast());
        assertNull(camera().listFiles());
    }

    /** Signed out, download asks for login and saves once signed in; a later sign-in saves nothing more. */
    @Test
    public void aSaveWaitingForLoginRunsOnceNotAgainAtTheNextSignIn() throws Exception {
        final StubServer server = HomeSteps.server();
        AccountTestSupport.signOut();
        ActivityController<VideoPageActivity> c = onVideo1002();
        freeSpace(50000);

        c.get().findViewById(R.id.iv_new_download).performClick();
        LoginManager.setTestLoginName("Riya Kapoor");
        AccountTestSupport.start(RoutedScreen.nextStarted(LoginActivity.class)).findViewById(R.id.fb_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Video saved to the gallery".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(1, server.requests("/v/vd1002_water.mp4").size());

        // Signed out, then in again from the login page: the video is not downloaded again.
        AccountTestSupport.signOut();
        AccountTestSupport.open("login_main?spm=biu.home.0.0").findViewById(R.id.fb_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountManager.getInstance().isLogined();
            }
        });
        HomeSteps.run(3000);
        assertEquals(1, server.requests("/v/vd1002_water.mp4").size());
        assertEquals(1, camera().listFiles().length);
    }

    /** The gallery's camera folder (each test has its own storage). */
    private static File camera() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    /** The free blocks (4 KB) of both shared and app storage. */
    private static void freeSpace(int blocks) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, blocks, blocks);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, blocks, blocks);
    }

    private static ActivityController<VideoPageActivity> signedInOnVideo1002() throws Exception {
        HomeSteps.server();
        HomeSteps.signIn("u100", "Asha Rao");
        return onVideo1002();
    }

    private static ActivityController<VideoPageActivity> onVideo1002() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final ActivityController<VideoPageActivity> c = HomeSteps.route("video?vid=1002");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(c.get().getWindow().getDecorView()).contains("Vikram Das");
            }
        });
        return c;
    }

    /** What the server answers for url (through the JVM's proxy setting, as the app reaches it). */
    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
