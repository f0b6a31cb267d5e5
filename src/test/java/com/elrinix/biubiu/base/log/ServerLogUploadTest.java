package com.elrinix.biubiu.base.log;

import android.os.Looper;

import com.elrinix.biubiu.RocketApplication;
import com.elrinix.biubiu.features.homepage.HomePageActivity;
import com.elrinix.stubserver.SdkEndpoints;
import com.elrinix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs in a sandbox of its own (its instrumentedPackages names a package that does not
 * exist), which stands for a new process: ulog keeps its set-up state in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLogUploadTest {

    /** A device whose utdid (24 Base64 characters) holds a slash, as about half of them do. */
    public static class SlashUtdidDevice extends RocketApplication {
        @Override
        public void onCreate() {
            getSharedPreferences("com.ta.utdid2", MODE_PRIVATE).edit().putString("utdid", "Wx7q/Hc2mpkDAC0AjX8Ft1vR").commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = SlashUtdidDevice.class, instrumentedPackages = "new.process.ulog")
    public void todaysLogIsUploadedOnExitByDoubleBack() throws Exception {
        StubServer server = StubServer.start();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        RocketsServerLog.info("i10", "a line before the exit");
        List<SdkEndpoints.Upload> logs = exitByDoubleBack(server, home);
        assertEquals(1, logs.size());
        Map.Entry<String, byte[]> file = logs.get(0).files.entrySet().iterator().next();
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(file.getKey(), file.getKey().startsWith("Rockets_") && file.getKey().contains("_1.14.0.39_")
                && file.getKey().contains("_Wx7q-Hc2mpkDAC0AjX8Ft1vR_") && file.getKey().contains("_" + day) && file.getKey().endsWith("_MAIN_userlog.ulog"));
        String text = new String(file.getValue(), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("I/i10: a line before the exit"));
        assertTrue(text, text.contains("I/APP_START: App exit by press back"));
        assertTrue(text, text.contains("extra: {time="));
        // The uploaded file is deleted, and so is its retry record, which would make the next start
        // try it again; lines logged after it go to a new file of the day.
        File uploaded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ulog/" + file.getKey());
        File record = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ulog/retry/MAIN");
        for (int i = 0; i < 100 && (uploaded.exists() || record.exists()); i++) {
            Thread.sleep(50);
        }
        assertFalse(uploaded.exists());
        assertFalse(record.exists());
    }

    /** Three log files of the day and process (two beside the app's own) are all merged into the one upload. */
    @Test
    @Config(instrumentedPackages = "new.process.ulog.rolled")
    public void everyLogFileOfTheDayIsUploaded() throws Exception {
        StubServer server = StubServer.start();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        RocketsServerLog.info("i10", "a line in the app's file");
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        for (int n = 1; n <= 2; n++) {
            File part = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ulog/MAIN_" + day + "_" + n + ".ulog");
            Files.write(part.toPath(), ("I/i10: a line in part " + n + "\n").getBytes(StandardCharsets.UTF_8));
        }
        List<SdkEndpoints.Upload> logs = exitByDoubleBack(server, home);
        assertEquals(1, logs.size());
        String text = new String(logs.get(0).files.values().iterator().next(), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("I/i10: a line in the app's file"));
        assertTrue(text, text.contains("I/i10: a line in part 1"));
        assertTrue(text, text.contains("I/i10: a line in part 2"));
    }

    /**
     * Exits by Back twice and returns the log uploads the server got within 30 s. The second Back
     * within two seconds exits. The exit's own System.exit is posted 800 ms later on the main
     * looper, whose clock this test leaves where it is.
     */
    private static List<SdkEndpoints.Upload> exitByDoubleBack(StubServer server, HomePageActivity home) throws Exception {
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        home.onBackPressed();

        long end = System.currentTimeMillis() + 30000;
        List<SdkEndpoints.Upload> logs;
        while ((logs = SdkEndpoints.of(server).logs()).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return logs;
    }
}
