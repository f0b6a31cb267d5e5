package com.lanreza.rainbow;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.elrinix.stubserver.SdkEndpoints;
import com.elrinix.stubserver.StubServer;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.lanreza.rainbow.bean.UploadSlaverInfo;
import com.lanreza.rainbow.core.UploadTaskManager;
import com.lanreza.rainbow.service.UploadFileService;
import com.lanreza.rainbow.util.MD5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs in a sandbox of its own (its instrumentedPackages names a package that does not
 * exist), which stands for a new process: rainbow keeps its task manager in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumableUploadTest {

    /** What the host app hears through UploadClient. */
    static final class Events implements UploadTaskObserver {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onUploadServiceConnected(boolean connected) {
            seen.add("connected:" + connected);
        }

        @Override
        public void onUploadSuccess(UploadMasterInfo task) {
            seen.add("success");
        }

        @Override
        public void onUploadFailed(UploadMasterInfo task, String message) {
            seen.add("failed:" + message);
        }

        @Override
        public void onUploadStopped(UploadMasterInfo task) {
            seen.add("stopped");
        }

        @Override
        public void onUploadProgress(UploadMasterInfo task, long transLen, long totalLen) {
        }

        @Override
        public void onUploadStart(UploadMasterInfo task) {
            seen.add("start");
        }

        @Override
        public void onUploadActionResult(UploadMasterInfo task, String message) {
        }
    }

    private static void runUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    @Config(instrumentedPackages = "new.process.rainbow")
    public void fileIsUploadedInChunksStoppedAndResumed() throws Exception {
        final SdkEndpoints sdk = SdkEndpoints.of(StubServer.start());
        Application app = RuntimeEnvironment.getApplication();
        // The host app's set-up: its upload server, then the bound service.
        RainbowManager rainbow = RainbowManager.getInstance();
        rainbow.application = app;
        rainbow.appKey = "http://rainbow-upload.example/api/upload/url";
        UploadFileService service = Robolectric.buildService(UploadFileService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadFileService.class),
                service.onBind(new Intent(app, UploadFileService.class)));
        UploadClient client = new UploadClient(app);
        final Events events = new Events();
        client.addObserver(events);
        assertTrue(client.bind());
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.seen.contains("connected:true");
            }
        });

        // Eight chunks of 512 KB, four of them sent at a time.
        byte[] content = new byte[8 * 524288 - 1000];
        new Random(7).nextBytes(content);
        File file = new File(app.getFilesDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        UploadSlaverInfo slaver = new UploadSlaverInfo();
        slaver.fileName = "clip.mp4";
        slaver.filePath = file.getPath();
        slaver.fileSize = file.length();
        slaver.fileMd5 = MD5Utils.md5(file);
        slaver.chunkNumber = UploadTaskManager.getChunkCount(file.length());
        slaver.mimeType = "video/mp4";
        final UploadMasterInfo task = new UploadMasterInfo();
        task.uploadFiles = new HashMap<>();
        task.uploadFiles.put(slaver.fileName, slaver);

        // The server takes two chunks, then holds the four sent next while the task is stopped.
        sdk.holdSlicesAfter(2);
        task.taskId = client.addUploadTask(task);
        assertTrue(task.taskId > 0);
        assertTrue("chunks did not start", sdk.awaitSlices(6, 10000));
        client.stopUploadTask(task);
        sdk.releaseSlices();
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.seen.contains("stopped");
            }
        });
        int slicesBeforeResume = sdk.rainbowSlices();
        assertEquals(6, slicesBeforeResume);
        assertTrue(sdk.rainbowFiles().isEmpty());

        client.addUploadTask(task);
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.seen.contains("success") || events.seen.toString().contains("failed");
            }
        });
        assertEquals(Arrays.asList("connected:true", "start", "stopped", "success"), events.seen);
        assertArrayEquals(content, sdk.rainbowFiles().get("clip.mp4"));
        // Resumed where the server stood: only the two chunks it did not have were sent.
        assertEquals(8, sdk.rainbowSlices());
    }
}
