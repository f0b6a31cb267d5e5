/*
 * Package-private controller that opens the shared CameraHolder camera when the render view's
 * surface appears, tears it down when the surface goes away, and reports the outcome to a
 * CameraListener. Opening first checks device policy and the camera count, then installs an error
 * callback and a preview callback on the holder before starting preview. Each preview frame is
 * handed to EffectManager and, at a throttled rate, sampled for brightness. Every CameraListener
 * notification is posted through mainHandler, which release() cancels while also clearing the
 * holder callbacks. It also forwards recording switches to StreamController, VideoPipeline and the
 * view's lookup, and releases its wake lock when recording stops or on release().
 */
package com.garbeto.media.facade.record;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.PowerManager;

import com.garbeto.media.camera.CameraHolder;
import com.garbeto.media.camera.CameraUtils;
import com.garbeto.media.camera.exception.CameraDisabledException;
import com.garbeto.media.camera.exception.CameraErrorException;
import com.garbeto.media.camera.exception.CameraHardwareException;
import com.garbeto.media.camera.exception.CameraNotSupportException;
import com.garbeto.media.camera.exception.NoCameraException;
import com.garbeto.media.codec.FileUtils;
import com.garbeto.media.codec.HandlerTaskQueue;
import com.garbeto.media.config.AudioConfig;
import com.garbeto.media.config.VideoConfig;
import com.garbeto.media.constant.FilterType;
import com.garbeto.media.controller.IRecordListener;
import com.garbeto.media.controller.StreamController;
import com.garbeto.media.controller.VideoPipeline;
import com.garbeto.media.shortvideo.IPtsProvider;
import com.garbeto.media.shortvideo.effect.EffectManager;
import com.garbeto.media.ui.RenderSurfaceView;

import java.io.IOException;

final class CameraRecorder {
    /**
     * Shared recording state; setVideoAudioEnabled and stopRecord dereference it directly, so it
     * must be set before either is called.
     */
    StreamController streamController;
    /**
     * Fixed intensity used when setLookupEnabled turns the lookup on; it does not depend on
     * filterType.
     */
    final float lookupIntensity = 0.18f;
    // 滤镜
    FilterType filterType = FilterType.NONE;

    /**
     * Must be set before setPtsProvider is called, which writes into it directly.
     */
    VideoPipeline controller;
    /**
     * Set true after a successful open or rebind, and cleared when the surface is destroyed.
     */
    boolean opened;
    boolean recording;

    // 音视频配置
    VideoConfig mediaConfig = VideoConfig.defaultConfig();
    AudioConfig mediaOptions = AudioConfig.defaultConfig();

    PowerManager.WakeLock wakeLock;

    /**
     * Set by the error callback and cleared by openCamera() just before preview starts; while it
     * is true the preview callback ignores frames.
     */
    boolean cameraError = false;
    /**
     * Whether the microphone could be opened when the recorder was made.
     */
    boolean canRecordAudio;
    /**
     * Drawn over the recorded video; none unless set.
     */
    Bitmap paster;
    /**
     * The texture the camera last previewed into, for restarting the preview after a switch.
     */
    SurfaceTexture surfaceTexture;
    /**
     * Timestamp of the last camera frame; 0 after a camera switch.
     */
    long frameTimestamp;
    Context context;
    /**
     * Queue for CameraListener callbacks; release() cancels whatever is still pending there.
     */
    HandlerTaskQueue mainHandler = new HandlerTaskQueue();
    /**
     * Supplies the preview texture when the surface is created, and receives lookup changes, which
     * are skipped while it is null.
     */
    RenderCameraView cameraView;
    // 监听器
    CameraListener cameraListener;
    IRecordListener recordListener;

    CameraRecorder() {
    }

    // 记录surface状态
    RenderSurfaceView.SurfaceListener surfaceListener = new RenderSurfaceView.SurfaceListener() {
        @Override
        public void onSurfaceCreated() {
            openCamera(cameraView.getSurfaceTexture());
        }

        @Override
        public void onSurfaceDestroyed() {
            // The error callback is dropped first, so the one installed by openCamera() does not
            // stay on the shared holder once this recorder lets the camera go.
            CameraHolder.getInstance().errorCallback = null;
            CameraHolder.getInstance().stopPreview();
            CameraHolder.getInstance().releaseCamera();
            opened = false;
        }
    };
    // ----------------------brightness camera ----------------------
    Camera.PreviewCallback previewCallback;
    Bitmap bitmap;
    CameraBrightnessListener brightnessListener;
    /**
     * Minimum gap between brightness reports, in milliseconds; with 0, every frame after the first
     * is sampled.
     */
    long brightnessIntervalMillis;
    /**
     * A value of 0 means no frame has been seen since the last open, and the first frame only
     * starts the clock.
     */
    long lastBrightnessTime = 0;

    void openCamera(final SurfaceTexture surfaceTexture) {
        // The policy and hardware checks run before the holder is touched, so a disabled or absent
        // camera fails without opening anything.
        int status = supportCamera();
        if (status != 0) {
            dispachErrorIfNeed(status);
            return;
        }

        // The holder state is read before anything changes, so the branch below reflects whether a
        // preview was already running when this call began.
        CameraHolder.State state = CameraHolder.getInstance().state;
        CameraHolder holder = CameraHolder.getInstance();
        // Both copies of the texture are updated even if the open below later fails.
        holder.surfaceTexture = surfaceTexture;
        this.surfaceTexture = surfaceTexture;
        // already previewing: only rebind the preview texture
        if (holder.state == CameraHolder.State.PREVIEW && holder.camera != null && holder.surfaceTexture != null) {
            try {
                holder.camera.setPreviewTexture(holder.surfaceTexture);
            } catch (IOException e) {
                holder.releaseCamera();
            }
        }

        // Only a holder that was not previewing gets a full open; a running preview is kept and
        // reused.
        if (state != CameraHolder.State.PREVIEW) {
            status = openCamera();
            if (status != 0) {
                dispachErrorIfNeed(status);
                return;
            }
        }
        opened = true;

        // Success is reported asynchronously through mainHandler, so onOpenSuccess runs after this
        // method returns, and it is dropped if release() cancels the queue first.
        if (cameraListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CameraRecorder.this.cameraListener.onOpenSuccess();
                }
            });
        }
    }

    /**
     * 是否支持
     *
     * @return 0-支持，其它为 CameraListener 中的错误码
     */
    private int supportCamera() {
        // 0 means supported; only the two failures below change it, and the disabled check runs
        // first, so a disabled device reports CAMERA_DISABLED even when it has no cameras.
        int status = 0;
        try {
            // first way to detect
            DevicePolicyManager dpm = (DevicePolicyManager) context
                    .getSystemService(Context.DEVICE_POLICY_SERVICE);
            // A null admin asks whether any device admin has disabled the camera.
            if (dpm.getCameraDisabled(null)) {
                throw new CameraDisabledException();
            }

            // second way to detect
            if (CameraUtils.getCameras(false).size() == 0) {
                throw new NoCameraException();
            }
        } catch (CameraDisabledException cd) {
            cd.printStackTrace();
            status = CameraListener.CAMERA_DISABLED;
        } catch (NoCameraException ce) {
            ce.printStackTrace();
            status = CameraListener.NO_CAMERA;
        }

        return status;
    }

    /**
     * Opens the camera through the holder and starts preview, returning 0 on success or one of the
     * CameraListener open codes. An exception at any step skips all later steps, so a failed open
     * sets no preview callback and starts no preview.
     */
    private int openCamera() {
        int error = 0;
        try {
            // Runtime camera errors reach the listener through the same onOpenFail path as open
            // failures; any code other than the two named ones becomes CAMERA_ERROR_OTHER.
            CameraHolder.getInstance().errorCallback = new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    // Until the next open, preview frames are no longer processed.
                    cameraError = true;
                    int err;
                    switch (error) {
                        case Camera.CAMERA_ERROR_UNKNOWN:
                            err = CameraListener.CAMERA_ERROR_UNKNOWN;
                            break;
                        case Camera.CAMERA_ERROR_SERVER_DIED:
                            err = CameraListener.CAMERA_ERROR_SERVER_DIED;
                            break;
                        default:
                            err = CameraListener.CAMERA_ERROR_OTHER;
                            break;
                    }
                    if (cameraListener != null) {
                        final int finalErr = err;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CameraRecorder.this.cameraListener.onOpenFail(finalErr);
                            }
                        });
                    }
                }
            };
            CameraHolder.getInstance().openCamera();

            // brightnessListener is called directly from this callback, not posted through
            // mainHandler like the CameraListener events.
            CameraHolder.getInstance().setPreviewCallback(previewCallback = new Camera.PreviewCallback() {

                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    long totalBrightness = 0;
                    // Frames are ignored unless the holder is previewing and no camera error has
                    // been seen since the last open.
                    if (CameraHolder.getInstance().state == CameraHolder.State.PREVIEW && !cameraError) {
                        int width = 0, height = 0;
                        Camera.Size size = null;
                        try {
                            size = camera.getParameters().getPreviewSize();
                            EffectManager manager = EffectManager.getInstance();
                            width = size.width;
                            height = size.height;
                            // Any descriptor facing other than back is treated as front.
                            CameraConfiguration.Facing facing = CameraHolder.getInstance().cameraDescriptor.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? CameraConfiguration.Facing.BACK : CameraConfiguration.Facing.FRONT;
                            if (manager.cameraCallback != null) {
                                manager.cameraCallback.onCameraData(data, width, height,
                                        facing == CameraConfiguration.Facing.BACK ? 5 : 31);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            return;
                        }

                        if (brightnessListener != null && size != null) {
                            if (lastBrightnessTime == 0) {
                                lastBrightnessTime = System.currentTimeMillis();
                            } else {
                                // Example: with a 500 ms interval, a frame 200 ms after the clock
                                // started is skipped, one at 600 ms is sampled, and the clock then
                                // restarts from 600 ms.
                                if (System.currentTimeMillis() - lastBrightnessTime >= brightnessIntervalMillis) {
                                    lastBrightnessTime = System.currentTimeMillis();

                                    // sample the luma plane along both diagonals
                                    float ratio = size.height * 1.0f / size.width;
                                    for (int x = 0; x < size.width; x++) {
                                        int yInL = Math.round(x * ratio);
                                        int yInR = size.height - Math.round(x * ratio);
                                        // The & 0xff turns each signed byte into 0..255, so the
                                        // total covers 2 x width samples and the value reported is
                                        // their mean, in 0..255.
                                        totalBrightness += (data[yInL * size.width + x] & 0xff)
                                                + (data[size.width * yInR + x] & 0xff);
                                    }
                                    brightnessListener.onBrightnessChange((int) (totalBrightness / (size.width * 2)));
                                }
                            }
                        }
                    }
                }
            });
            // Reset just before preview starts, so the throttle restarts and frames are processed
            // again after an earlier error.
            lastBrightnessTime = 0;
            cameraError = false;

            // last operation...
            CameraHolder.getInstance().startPreview();
        } catch (CameraHardwareException e) {
            e.printStackTrace();
            error = CameraListener.CAMERA_OPEN_FAILED;
        } catch (CameraNotSupportException e) {
            e.printStackTrace();
            error = CameraListener.CAMERA_NOT_SUPPORT;
        } catch (CameraErrorException e) {
            e.printStackTrace();
            error = CameraListener.CAMERA_SETERRCB_FAILED;
        }
        return error;
    }

    /**
     * Posts a failure code to the listener; with no listener set, the code is dropped.
     */
    private void dispachErrorIfNeed(int error) {
        if (cameraListener != null) {
            final int finalError = error;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CameraRecorder.this.cameraListener.onOpenFail(finalError);
                }
            });
        }
    }

    /**
     * 音视频
     */
    public final void setVideoAudioEnabled(boolean isCapSound) {
        // Video is always turned on and only audio follows the flag. The processor is updated at
        // once when it exists; otherwise only the controller flags change.
        StreamController stream = this.streamController;
        stream.videoEnabled = true;
        stream.audioEnabled = isCapSound;
        if (stream.processor != null) {
            stream.processor.setNeedVideoAudio(stream.videoEnabled, stream.audioEnabled);
        }
    }

    public final void stopRecord() {
        // The wake lock is dropped before the stop is requested, even when no work handler exists
        // to receive the request.
        this.releaseWakeLock();
        StreamController stream = this.streamController;
        if (stream.workHandler != null) {
            // The stop is carried out by the work handler, not within this call.
            stream.workHandler.obtainMessage(2).sendToTarget();
        }
    }

    final void releaseWakeLock() {
        if (this.wakeLock != null) {
            // Checking isHeld avoids the runtime exception a reference-counted wake lock throws
            // when it is released more times than it was acquired.
            if (this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }

        }
    }

    public final void setLookupEnabled(boolean isLookupEnabled) {
        // Turning the lookup on always loads the VIVID lookup asset, whatever filterType holds,
        // and does nothing without both a view and a context.
        if (isLookupEnabled) {
            if (this.cameraView != null && this.context != null) {
                Bitmap bitmap = FileUtils.readAssetBitmap(this.context, FilterType.VIVID.lookupPath);
                this.cameraView.setLookup(bitmap, this.lookupIntensity);
            }
        } else if (this.cameraView != null) {
            // The one-argument overload queues a null lookup at intensity 1.0.
            this.cameraView.setLookup((Bitmap) null);
        }

    }

    /**
     * Drops pending callbacks, releases the wake lock and detaches from the view and the camera,
     * so no later surface event reopens the camera for this recorder.
     */
    final void release() {
        mainHandler.cancelAll();
        releaseWakeLock();
        if (cameraView != null) {
            cameraView.setSurfaceListener(null);
        }
        // Only callbacks are cleared here; the camera itself is stopped and released by
        // onSurfaceDestroyed, not by this method.
        CameraHolder.getInstance().setPreviewCallback(null);
        CameraHolder.getInstance().errorCallback = null;
        previewCallback = null;
    }

    public final void setPtsProvider(IPtsProvider ptsProvider) {
        this.controller.ptsProvider = ptsProvider;
    }
}
