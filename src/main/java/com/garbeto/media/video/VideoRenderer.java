/*
 * Renders camera preview frames on a GLSurfaceView and can feed them to one of two recorders.
 * Camera frames arrive in an external OES SurfaceTexture; onFrameAvailable sets a flag under
 * textureLock and requests a render, and onDrawFrame then latches the frame and runs it through
 * the preview, beauty, lookup and external-effect passes before drawing it to the screen.
 * Recording takes either the surface path (RecorderRenderer with VideoEncoder2) or the read-back
 * path (RenderStage with VideoEncoder). Recorders are attached and detached under renderLock, and
 * mirror changes are queued in pendingTasks and run on the GL thread at the end of a frame.
 */
package com.garbeto.media.video;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.garbeto.media.camera.CameraDescriptor;
import com.garbeto.media.camera.CameraHolder;
import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.codec.MetricsReporter;
import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.facade.platform.AnalyticsTracker;
import com.garbeto.media.facade.record.CameraConfiguration;
import com.garbeto.media.opengl.BeautyFilter;
import com.garbeto.media.opengl.BitmapDrawer;
import com.garbeto.media.opengl.GlConfig;
import com.garbeto.media.opengl.LookupFilter;
import com.garbeto.media.opengl.MatrixUtils;
import com.garbeto.media.opengl.ShaderFilter;
import com.garbeto.media.shortvideo.effect.EffectManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoRenderer
        implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer, BaseRenderer
{
    private GLSurfaceView surfaceView;
    protected RecorderRenderer recordRenderer;
    
    /**
     * Built in onSurfaceChanged only while the camera is previewing. Until it exists, the filter
     * passes are skipped and nothing is recorded.
     */
    protected PingPongFramebuffer cameraSource;
    private BeautyFilter beautyFilter;
    private LookupFilter lookupFilter;
    
    /**
     * The GL surface size, reset to 0 in onSurfaceCreated and set in onSurfaceChanged.
     */
    protected int viewWidth;
    protected int viewHeight;
    
    /**
     * The camera size oriented to the screen: in portrait the shorter side becomes the width.
     */
    protected int previewWidth;
    protected int previewHeight;
    
    protected ShaderFilter recordFilter;
    protected ShaderFilter previewFilter;
    private SurfaceTexture cameraTexture;
    /**
     * Work for the GL thread, guarded by its own monitor and drained after each frame is drawn.
     */
    private final LinkedList<Runnable> pendingTasks;
    private SurfaceListener surfaceListener;
    private int cameraTextureId;
    private boolean frameAvailable;
    private boolean beautyOn;
    private String glRendererName = "";
    /**
     * Keeps recorder attach and detach from running while onDrawFrame is using the recorders.
     */
    private final Lock renderLock = new ReentrantLock();
    private final Lock textureLock = new ReentrantLock();
    protected TransformRenderer screenRenderer;
    /**
     * 0 before any recording, 1 while a recorder is attached, 2 after it is detached; only a
     * change from 1 to 2 reports the frame rate.
     */
    private int recordState = 0;
    /**
     * Counts every frame drawn for recording, including read-back frames that the divisor keeps
     * out of the encoder queue.
     */
    private long recordedFrames = 0L;
    private long recordStartTime = 0L;
    private Bitmap paster;
    private VideoConfig videoConfig;
    private boolean mirrored;
    
    /**
     * Told on the GL thread each time the surface is built or resized, after the camera
     * SurfaceTexture exists; the camera is bound to it from here.
     */
    public interface SurfaceListener
    {
        void onSurfaceBuild();
    }
    
    public VideoRenderer(GLSurfaceView surfaceView)
    {
        this.pendingTasks = new LinkedList();
        this.frameAvailable = false;
        this.cameraTextureId = -1;
        this.beautyOn = true;
        this.surfaceView = surfaceView;
        this.beautyFilter = new BeautyFilter(this.surfaceView.getContext().getApplicationContext());
        
        this.previewFilter = ShaderFilter.createExternalFilter();
        
        this.lookupFilter = new LookupFilter(surfaceView.getContext().getApplicationContext());
        
        this.recordFilter = ShaderFilter.createDefaultFilter();
        
        this.screenRenderer = new TransformRenderer(this.recordFilter);
        
        // Both filters' mvp matrices are flipped on the axis opposite to the one TransformRenderer
        // uses for mirroring.
        MatrixUtils.flipMatrix(this.recordFilter.mvpMatrix, false, true);
        MatrixUtils.flipMatrix(this.previewFilter.mvpMatrix, false, true);
    }
    
    public void setSurfaceListener(SurfaceListener listener)
    {
        this.surfaceListener = listener;
    }
    
    public SurfaceTexture getSurfaceTexture()
    {
        return this.cameraTexture;
    }
    
    public void setVideoConfiguration(VideoConfig video)
    {
        this.videoConfig = video;
    }
    
    public void setPaster(Bitmap paster)
    {
        this.paster = paster;
    }
    
    @Deprecated
    public void setSurfaceRecorder(Api18Placeholder surfaceRecorder) {}
    
    /**
     * setVideoConfiguration must have been called first, because applyRecordSize reads
     * videoConfig. Attaching while the state is already 1 keeps the existing frame count and start
     * time, so the reported rate covers the whole session.
     */
    public void setRecorder(VideoEncoder2 encoder)
    {
        this.renderLock.lock();
        if (encoder != null)
        {
            this.recordRenderer = new RecorderRenderer(this.recordFilter, encoder);
            
            applyRecordSize(this.recordRenderer);
            if (this.paster != null)
            {
                BitmapDrawer bitmapDrawer = new BitmapDrawer();
                bitmapDrawer.setBitmap(this.paster, false);
                bitmapDrawer.setViewSize(this.previewWidth, this.previewHeight);
                this.recordRenderer.paster = bitmapDrawer;
            }
            // A new count and start time begin only when no recording is in progress.
            if ((this.recordState == 0) || (this.recordState == 2))
            {
                this.recordState = 1;
                this.recordedFrames = 0L;
                this.recordStartTime = System.currentTimeMillis();
            }
        }
        else
        {
            // The frame rate is reported only when a recording was in progress and a renderer was
            // actually attached.
            if ((this.recordState == 1) && (this.recordRenderer != null))
            {
                this.recordState = 2;
                reportFrameRate();
            }
            this.recordRenderer = null;
        }
        this.renderLock.unlock();
    }
    
    /**
     * The read-back counterpart of setRecorder: any previous stage's GL objects are released
     * first, and the new stage reads preview-sized input and writes output at the video size
     * aligned by alignTo16. Mirror and paster settings are copied in at attach time.
     */
    public void setVideoRecorder(VideoEncoder recorder)
    {
        this.renderLock.lock();
        if (recorder != null)
        {
            if (this.recordStage != null) {
                this.recordStage.release();
            }
            int recordWidth = MediaCodecUtils.alignTo16(this.videoConfig.width);
            int recordHeight = MediaCodecUtils.alignTo16(this.videoConfig.height);
            this.recordStage = new RenderStage(recorder);
            this.recordStage.frameBuffer.setInputSize(this.previewWidth, this.previewHeight);
            this.recordStage.frameBuffer.setOutputSize(recordWidth, recordHeight);
            this.recordStage.setMirrored(this.mirrored);
            if (this.paster != null)
            {
                BitmapDrawer bitmapDrawer = new BitmapDrawer();
                bitmapDrawer.setBitmap(this.paster, false);
                bitmapDrawer.setViewSize(this.previewWidth, this.previewHeight);
                this.recordStage.frameBuffer.paster = bitmapDrawer;
            }
            if ((this.recordState == 0) || (this.recordState == 2))
            {
                this.recordState = 1;
                this.recordedFrames = 0L;
                this.recordStartTime = System.currentTimeMillis();
            }
        }
        else
        {
            if ((this.recordState == 1) && (this.recordStage != null))
            {
                this.recordState = 2;
                reportFrameRate();
            }
            if (this.recordStage != null) {
                this.recordStage.release();
            }
            this.recordStage = null;
        }
        this.renderLock.unlock();
    }
    
    /**
     * Example: 300 frames over 10000 ms gives 1000 * 300 / 10000 = 30. An elapsed time of 0
     * reports nothing, which avoids dividing by zero, and a missing camera is reported as -1.
     */
    private void reportFrameRate()
    {
        long elapsed = System.currentTimeMillis() - this.recordStartTime;
        if (elapsed > 0L)
        {
            long frameRate = 1000L * this.recordedFrames / elapsed;
            CameraDescriptor camera = CameraHolder.getInstance().cameraDescriptor;
            int cameraId = camera != null ? camera.id : -1;
            AnalyticsTracker
                    .getInstance()
                    .getReporter()
                    .sendAction(
                            "garbeto_sdk",
                            "action",
                            "record_frame_rate",
                            "frame_rate", frameRate,
                            "camera", cameraId,
                            "width", this.previewWidth,
                            "height", this.previewHeight,
                            "gles_ver",
                            String.valueOf(GlConfig.getInstance().glesVersion),
                            "gl_renderer", this.glRendererName);
        }
    }
    
    public void switchCamera() {}
    
    /**
     * Can be called off the GL thread, so the flag is only set here and the texture update is left
     * to onDrawFrame.
     */
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        this.textureLock.lock();
        this.frameAvailable = true;
        this.textureLock.unlock();
        this.surfaceView.requestRender();
    }
    
    /**
     * Each new GL context gets a new camera texture and SurfaceTexture, so a camera bound to the
     * old one has to be bound again; onSurfaceChanged does this through onSurfaceBuild. The
     * filters are initialised for the same reason.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        this.viewWidth = 0;
        this.viewHeight = 0;
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        this.cameraTextureId = tex[0];
        this.cameraTexture = new SurfaceTexture(this.cameraTextureId);
        this.cameraTexture.setOnFrameAvailableListener(this);
        
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_BLEND);
        
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.cameraTextureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        
        EffectManager manager = EffectManager.getInstance();
        if (manager.surfaceListener != null) {
            manager.surfaceListener.onSurfaceCreated();
        }
        this.recordFilter.onInit();
        this.previewFilter.onInit();
        this.beautyFilter.onInit();
        this.lookupFilter.onInit();
    }
    
    public void onSurfaceChanged(GL10 unused, int width, int height)
    {
        new StringBuilder("Render surface changed width=").append(width)
                .append(", height=")
                .append(height);
        
        this.viewWidth = width;
        this.viewHeight = height;
        try
        {
            // If the query throws, the renderer name keeps its previous value, which starts out
            // empty.
            this.glRendererName = GLES20.glGetString(GLES20.GL_RENDERER);
        }
        catch (Throwable ignored) {}
        MetaDataBuilder.getInstance().putMetaData("gles", "renderer", this.glRendererName);
        MetaDataBuilder.getInstance().putMetaData("gles", "ver",
                                                  String.valueOf(GlConfig.getInstance().glesVersion));
        MetricsReporter.getInstance().report("gl-renderer", this.glRendererName);
        MetricsReporter.getInstance().report("gl-ver",
                                             String.valueOf(GlConfig.getInstance().glesVersion));
        EffectManager manager = EffectManager.getInstance();
        if (manager.surfaceListener != null) {
            manager.surfaceListener.onSurfaceChanged();
        }
        // Called after the SurfaceTexture exists, so the listener can bind the camera to it.
        if (this.surfaceListener != null) {
            this.surfaceListener.onSurfaceBuild();
        }
        if (CameraHolder.getInstance().state == CameraHolder.State.PREVIEW)
        {
            CameraDescriptor cameraDescriptor = CameraHolder.getInstance().cameraDescriptor;
            if (cameraDescriptor != null)
            {
                // Example: a 1280x720 camera gives a preview of 720x1280 in portrait and 1280x720
                // otherwise.
                int cameraWidth =
                        CameraHolder.getInstance().configuration.orientation ==
                                CameraConfiguration.Orientation.PORTRAIT ?
                                Math.min(cameraDescriptor.width, cameraDescriptor.height) :
                                Math.max(cameraDescriptor.width, cameraDescriptor.height);
                int cameraHeight =
                        CameraHolder.getInstance().configuration.orientation ==
                                CameraConfiguration.Orientation.PORTRAIT ?
                                Math.max(cameraDescriptor.width, cameraDescriptor.height) :
                                Math.min(cameraDescriptor.width, cameraDescriptor.height);
                this.previewWidth = cameraWidth;
                this.previewHeight = cameraHeight;
                // The old framebuffer pair is released before a new one is built at the new
                // preview size.
                if (this.cameraSource != null)
                {
                    this.cameraSource.release();
                    this.cameraSource = null;
                }
                this.cameraSource = new PingPongFramebuffer(cameraWidth, cameraHeight);
            }
        }
        // Runs even when the camera is not previewing, in which case the preview size stays as it
        // was.
        applyPreviewSize(this.screenRenderer);
    }
    
    /**
     * The rotation is fixed at 1. Because the TransformRenderer setters skip unchanged values,
     * calling this on every surface change is cheap.
     */
    protected void applyPreviewSize(TransformRenderer renderer)
    {
        renderer.setSourceSize(this.previewWidth, this.previewHeight);
        renderer.setViewSize(this.viewWidth, this.viewHeight);
        renderer.setRotation(1);
    }
    
    /**
     * Unlike the preview, the output size is the configured video size aligned to 16, and the
     * current mirror flag is applied.
     */
    protected void applyRecordSize(TransformRenderer renderer)
    {
        int alignedWidth = MediaCodecUtils.alignTo16(this.videoConfig.width);
        int alignedHeight = MediaCodecUtils.alignTo16(this.videoConfig.height);
        renderer.setSourceSize(this.previewWidth, this.previewHeight);
        renderer.setViewSize(alignedWidth, alignedHeight);
        renderer.setRotation(1);
        renderer.setFlipped(this.mirrored);
    }
    
    protected RenderStage recordStage;
    
    /**
     * Recording runs before this frame's camera update and filter passes, so the recorders receive
     * the texture that cameraSource holds at this point.
     */
    public void onDrawFrame(GL10 unused)
    {
        this.renderLock.lock();
        if (this.recordRenderer != null && this.cameraSource != null)
        {
            // glFinish blocks until all earlier GL commands are complete before the texture is
            // drawn into the encoder surface.
            GLES20.glFinish();
            
            this.recordRenderer.draw(cameraSource.currentTexture());
            
            this.recordedFrames += 1L;
        }
        if (this.recordStage != null && this.cameraSource != null)
        {
            GLES20.glFinish();
            this.recordStage.frameBuffer.inputTexture = this.cameraSource.currentTexture();
            RenderStage stage = this.recordStage;
            // The frame buffer is initialised only on the frame where the encoder's start reports
            // true.
            if (stage.encoder.start()) {
                stage.frameBuffer.initialize();
            }
            stage.frameBuffer.draw();
            // Read the rendered pixels back and queue them for the encoder, skipping frames when a divisor is set
            queueFrame:
            if (stage.frameBuffer.readPixels())
            {
                // The pixels are copied into a new heap buffer by reading them as little-endian
                // ints and writing them in the heap buffer's default big-endian order. This
                // reverses the bytes of each 4-byte pixel: bytes R,G,B,A become A,B,G,R. Calling
                // order() also changes the byte order of pixelBuffer itself.
                ByteBuffer pixels = stage.frameBuffer.pixelBuffer;
                ByteBuffer frameData = ByteBuffer.allocate(pixels.capacity());
                frameData.asIntBuffer().put(pixels.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer());
                VideoEncoder encoder = stage.encoder;
                byte[] data = frameData.array();
                int width = stage.frameBuffer.outputWidth;
                int height = stage.frameBuffer.outputHeight;
                if (encoder.mediaCodec != null && data != null && !encoder.paused && width > 0 && height > 0)
                {
                    // Example with a divisor of 3.0: frames 1 and 2 are dropped and frame 3 is
                    // queued. A dropped frame still increments recordedFrames below.
                    if (encoder.frameDivisor > 1.0)
                    {
                        encoder.frameCount++;
                        if (encoder.frameCount % (int) encoder.frameDivisor != 0) {
                            break queueFrame;
                        }
                    }
                    VideoEncoder.Frame frame = new VideoEncoder.Frame();
                    frame.data = data;
                    frame.pts = encoder.ptsProvider.getPts();
                    frame.width = width;
                    frame.height = height;
                    encoder.frameQueue.add(frame);
                }
            }
            this.recordedFrames += 1L;
        }
        this.renderLock.unlock();
        
        this.textureLock.lock();
        // updateTexImage and the transform matrix read run under textureLock, so a frame that
        // arrives meanwhile sets the flag again for the next draw.
        if (this.frameAvailable)
        {
            this.cameraTexture.updateTexImage();
            this.cameraTexture.getTransformMatrix(this.previewFilter.texMatrix);
            this.frameAvailable = false;
        }
        this.textureLock.unlock();
        
        int previewTexture = this.cameraTextureId;
        if (this.cameraSource != null)
        {
            previewTexture =
                    this.previewFilter.process(true, this.cameraSource, previewTexture);
            
            previewTexture =
                    this.beautyOn ?
                            this.beautyFilter.process(true, this.cameraSource, previewTexture) :
                            previewTexture;
            
            previewTexture =
                    this.lookupFilter.process(true, this.cameraSource, previewTexture);
            
            // The effect manager learns the preview size on every frame, before its external
            // drawer runs.
            EffectManager manager = EffectManager.getInstance();
            manager.previewWidth = this.previewWidth;
            manager.previewHeight = this.previewHeight;
            EffectManager effectManager = EffectManager.getInstance();
            if (effectManager.externalEffectDrawer != null) {
                previewTexture = effectManager.externalEffectDrawer.onDrawFrame(previewTexture);
            }
        }
        // A hook for subclasses; the default returns the texture unchanged.
        previewTexture = processTexture(previewTexture);
        previewTexture = this.recordFilter.process(true, this.cameraSource, previewTexture);
        if (this.screenRenderer != null) {
            this.screenRenderer.draw(previewTexture);
        }
        // Tasks queued by mirror run here on the GL thread, after the frame is drawn, so recorder
        // settings change only between frames.
        synchronized (this.pendingTasks)
        {
            while (!this.pendingTasks.isEmpty())
            {
                Runnable task = this.pendingTasks.removeFirst();
                task.run();
            }
        }
    }
    
    protected int processTexture(int texture)
    {
        return texture;
    }
    
    /**
     * Only the first flag is used; it decides whether onDrawFrame runs the beauty pass.
     */
    public void setBeauty(boolean enable, boolean advanced)
    {
        this.beautyOn = enable;
    }
    
    @Deprecated
    public void setIsTakeAdvancedBeauty(boolean advanced) {}
    
    public boolean isBeautyOn()
    {
        return this.beautyOn;
    }
    
    /**
     * A null bitmap disables the lookup; a non-null one does not re-enable it here. The intensity
     * is stored in either case.
     */
    public void setLookup(Bitmap bitmap, float intensity)
    {
        LookupFilter filter = this.lookupFilter;
        filter.lookupBitmap = bitmap;
        if (filter.lookupBitmap == null) {
            filter.lookupEnabled = false;
        }
        filter.intensity = intensity;
    }
    
    /**
     * The field is set at once so that recorders attached later pick up the mirror setting.
     * Recorders that already exist are updated on the GL thread, and only once a frame is drawn.
     */
    public void mirror(final boolean enable) {
        this.mirrored = enable;
        Runnable task = new Runnable()
        {
            public final void run()
            {
                if (VideoRenderer.this.recordRenderer != null) {
                    VideoRenderer.this.recordRenderer.setFlipped(enable);
                }
                if (VideoRenderer.this.recordStage != null) {
                    VideoRenderer.this.recordStage.setMirrored(enable);
                }
            }
        };
        synchronized (this.pendingTasks)
        {
            this.pendingTasks.addLast(task);
        }
    }
    
    /**
     * The flag is also copied to the beauty filter's inner lookup filter when that filter exists.
     */
    public void setEnableBeautyColor(boolean enable)
    {
        BeautyFilter filter = this.beautyFilter;
        filter.enableLookup = enable;
        if (filter.lookupFilter != null) {
            filter.lookupFilter.enabled = enable;
        }
    }
}
