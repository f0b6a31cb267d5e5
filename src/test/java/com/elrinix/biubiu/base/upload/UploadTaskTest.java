package com.elrinix.biubiu.base.upload;

import com.elrinix.biubiu.media.video.CreateFlow;
import com.elrinix.biubiu.media.video.DeviceMedia;
import com.elrinix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The chunked upload under the background post: parts, resuming and a refused token. */
@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {
    private StubServer server;
    private File clip;

    /** Records what the upload reports. */
    private static final class Recorder implements UploadRequest.Callback {
        final List<UploadRequest.Response> finished = new ArrayList<>();
        long lastUploaded;

        @Override
        public void onStart(UploadRequest request) {
        }

        @Override
        public void onProgress(UploadRequest request, long totalBytes, long uploadedBytes) {
            lastUploaded = uploadedBytes;
        }

        @Override
        public synchronized void onFinish(UploadRequest request, UploadRequest.Response response) {
            finished.add(response);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = CreateFlow.server();
        CreateFlow.signIn("maker2", "Part Maker");
        clip = DeviceMedia.mp4(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "up"), "clip.mp4", 4);
        server.clearRequests();
    }

    @After
    public void tearDown() throws Exception {
        CreateFlow.signOut();
    }

    private static Recorder run(UploadRequest request) throws Exception {
        final Recorder recorder = new Recorder();
        request.start(recorder);
        CreateFlow.waitFor(() -> recorder.finished.size() == 1);
        return recorder;
    }

    @Test
    public void aFileGoesUpInPartsThatTheServerPutsBackTogether() throws Exception {
        UploadRequest request = new UploadRequest(clip);
        request.totalPart = 3;

        Recorder recorder = run(request);
        UploadRequest.Response response = recorder.finished.get(0);

        assertEquals(UploadRequest.Response.Status.OK, response.status);
        assertEquals(clip.length(), recorder.lastUploaded);
        assertNotNull(response.videoId);
        List<StubServer.Request> parts = server.requests("/api/v1/upload/start");
        assertEquals(3, parts.size());
        long size = clip.length() / 3;
        long sum = 0;
        for (StubServer.Request part : parts) {
            long partSize = Long.parseLong(part.params.get("partSize"));
            // The last part takes the remainder.
            assertEquals("3".equals(part.params.get("partNumber")) ? size + clip.length() % 3 : size, partSize);
            sum += partSize;
        }
        assertEquals(clip.length(), sum);
        assertTrue(UploadTaskManager.loadPersisted().isEmpty());
    }

    @Test
    public void aRefusedTokenIsDroppedAndTheNextRunUploadsWithANewOne() throws Exception {
        // A request kept from an earlier run, with the token the server gave then.
        UploadRequest request = UploadRequest.fromJson("{\"id\":\"77\",\"path\":\"" + clip.getAbsolutePath()
                + "\",\"token\":\"up-maker2-old\",\"parts\":[]}");

        UploadRequest.Response refused = run(request).finished.get(0);
        assertEquals(UploadRequest.Response.Status.SERVER_ERROR, refused.status);
        assertNull(request.token);
        assertEquals(0, server.requests("/api/v1/upload/token").size());
        assertFalse(UploadTaskManager.loadPersisted().isEmpty());

        UploadRequest.Response retried = run(request).finished.get(0);
        assertEquals(UploadRequest.Response.Status.OK, retried.status);
        assertEquals(1, server.requests("/api/v1/upload/token").size());
        assertTrue(UploadTaskManager.loadPersisted().isEmpty());
    }

    @Test
    public void withoutAnAccountNoTokenIsAskedFor() throws Exception {
        CreateFlow.signOut();
        UploadRequest.Response response = run(new UploadRequest(clip)).finished.get(0);
        assertEquals(UploadRequest.Response.Status.GET_TOKEN_FAILED, response.status);
        assertTrue(server.requests("/api/v1/upload/token").isEmpty());
    }
}
