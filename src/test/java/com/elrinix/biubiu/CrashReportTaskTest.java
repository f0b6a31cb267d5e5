package com.elrinix.biubiu;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Each test runs in a sandbox of its own (its instrumentedPackages names a package that does not
 * exist), which stands for a new process: the crash SDK keeps its state in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTaskTest {

    @Test
    @Config(instrumentedPackages = "new.process.crash")
    public void javaCrashIsReportedWithTheAppHeaders() throws Exception {
        // CrashReportTask runs on a worker thread at start-up.
        for (int i = 0; i < 100 && CrashReporter.SingletonHolder.getInstance().crashApi == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(CrashReporter.SingletonHolder.getInstance().crashApi);
        Thread.sleep(200);

        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom in a worker");
            }
        }, "crashing-worker");
        crashing.start();
        crashing.join();

        File[] reports = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crashsdk/logs").listFiles();
        assertNotNull("no crash report", reports);
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("tag: Rockets"));
        assertTrue(report, report.contains("version: 1.14.0.39"));
        assertTrue(report, report.contains("header country: " + Locale.getDefault().getCountry()));
        assertTrue(report, report.contains("header branch: release/v1.14.0"));
        assertTrue(report, report.contains("header bid: "));
        assertTrue(report, report.contains("crashed thread: crashing-worker"));
        assertTrue(report, report.contains("IllegalStateException: boom in a worker"));
    }
}
