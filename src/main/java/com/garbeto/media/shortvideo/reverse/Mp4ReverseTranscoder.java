/*
 * Re-encodes an MP4's video into a new MP4, holding the decoded frames of each GOP and writing
 * them newest-first, and carries the audio track across, or a FileAudioComposer mix when
 * musicEffect is set. prepare must run first: it builds the extractors, muxer, codecs and GL
 * objects, and it returns a 10000-range status code. Each decoded frame lands on a SurfaceTexture,
 * is copied into its own GL texture and is pushed onto the front of a list. At each GOP end that
 * list is drawn either into the encoder's input Surface or, when no such Surface could be created,
 * read back and queued as YUV buffers. Encoded samples arrive through listener callbacks;
 * synchronized writers hold samples until every present track has a format, then start the muxer
 * and interleave audio ahead of each video sample by timestamp. When every present stream has
 * finished, finishIfDone releases the resources and posts one callback to the main looper.
 */
package com.garbeto.media.shortvideo.reverse;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import com.garbeto.media.codec.HandlerTaskQueue;
import com.garbeto.media.codec.MediaCodecUtils;
import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.jni.LFGlJni;
import com.garbeto.media.opengl.BitmapDrawer;
import com.garbeto.media.opengl.EglCore;
import com.garbeto.media.opengl.FallbackRenderer;
import com.garbeto.media.opengl.FilterRenderer;
import com.garbeto.media.opengl.MatrixUtils;
import com.garbeto.media.opengl.SurfaceTextureHolder;
import com.garbeto.media.opengl.TextureFilter;
import com.garbeto.media.shortvideo.effect.EffectInfo;
import com.garbeto.media.shortvideo.metadata.MediaInfo;
import com.garbeto.media.shortvideo.sample.EncodedSample;
import com.garbeto.media.shortvideo.transcode.AudioComposer;
import com.garbeto.media.shortvideo.transcode.FileAudioComposer;
import com.garbeto.media.shortvideo.transcode.cut.AudioCutTransformer;
import com.garbeto.media.videocodec.VideoCodecUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class Mp4ReverseTranscoder implements SurfaceTexture.OnFrameAvailableListener,
  Mp4ReverseDecoder.VideoDecodeListener, Mp4VideoEncoder.EncoderListener,
  AudioCutTransformer.AudioTransformerListener {
  /**
   * Microsecond timeout for a single dequeueInputBuffer attempt (12 ms); the loops that use it
   * keep retrying until the encoder frees a buffer.
   */
  private static final int TIMEOUT_US = 12000;
  /**
   * Millisecond slice for each wait on frameLock; onVideoDecode re-checks frameReady after every
   * 500 ms until a frame arrives.
   */
  private static final int TIMEOUT_MS = 500;

  public Mp4ReverseDecoder decoder;
  public Mp4VideoEncoder encoder;
  public AudioCutTransformer audioCutter;
  public FileAudioComposer musicMixer;

  /**
   * finishIfDone does nothing while released is true, and it treats a stream as done once its
   * finished flag is true or the stream is absent.
   */
  public boolean videoFinished = true;
  public boolean videoDecodeFinished = true;
  public boolean audioFinished = true;
  public boolean released = true;
  public boolean success = false;
  /** 输出用的Surface是否支持 */
  public boolean surfaceSupported = false;

  /**
   * Latest percentages from each stream (0 to 100); while a music mix is running, each value is
   * posted only when it is not ahead of the other, so the reported progress follows the slower
   * stream.
   */
  private int videoProgress = 0;
  private int audioProgress = 0;
  /**
   * Last value handed to notifyProgress; a post happens only when the new value differs from it.
   */
  public int progress;
  public boolean prepared;

  public String inputPath;
  public String outputPath;
  public OnTranscodeListener listener;

  private MediaExtractor videoExtractor;
  private MediaExtractor audioExtractor;
  private MediaMuxer muxer;
  /**
   * Target video bitrate in kbps, read when prepare builds the encoder format; for example, 3000
   * becomes 3,000,000 bps.
   */
  public int bitrateKbps = 3000;
  /**
   * Encoder input Surface; it is null when createInputSurface failed and frames go in as byte
   * buffers.
   */
  private Surface inputSurface;
  /**
   * Target of the decoder's output; its frame callback (onFrameAvailable) sets frameReady.
   */
  private SurfaceTextureHolder decodeTexture;
  /**
   * Off-screen surface that gives EGL a window surface to draw into when the encoder has no input
   * Surface.
   */
  private SurfaceTextureHolder fallbackTexture;
  private EglCore eglCore;
  private EGLSurface eglSurface;
  private FallbackRenderer fallbackRenderer;
  private FilterRenderer renderer;
  /**
   * Copies each decoded external-texture frame into a new GL texture, so the frame can be kept
   * until its GOP ends.
   */
  private TextureFilter oesFilter;
  private Context context;

  /**
   * Copied encoded samples waiting for the muxer, each buffer list paired index by index with its
   * info list; video queues only before the muxer starts, while audio also queues whenever video
   * exists so it can be interleaved by time.
   */
  private LinkedList<ByteBuffer> videoBuffers;
  private LinkedList<MediaCodec.BufferInfo> videoInfos;
  private LinkedList<ByteBuffer> audioBuffers;
  private LinkedList<MediaCodec.BufferInfo> audioInfos;
  public boolean hasVideo;
  public boolean hasAudio;

  /**
   * Output formats reported by the codecs; the muxer starts once every present track has one.
   */
  private MediaFormat videoFormat;
  private MediaFormat audioFormat;
  public boolean muxerStarted;
  private int videoTrackIndex;
  private int audioTrackIndex;

  private HandlerTaskQueue mainHandler;
  private int videoWidth;
  private int videoHeight;
  private long durationUs;
  private float[] textureMatrix = MatrixUtils.identityMatrix();
  /**
   * Set by onFrameAvailable and cleared by onVideoDecode, both under frameLock, so one decoded
   * frame at a time is handed from the texture callback to the decode callback.
   */
  private boolean frameReady;
  private final Object frameLock = new Object();

  public BitmapDrawer overlayFilter;
  public Bitmap watermarkBitmap;
  public float musicVolume = 1f;
  public EffectInfo musicEffect;
  /**
   * Frames of the current GOP, newest first; onVideoGopEnd drains the list and clears it.
   */
  private LinkedList<PendingFrame> pendingFrames = new LinkedList<>();

  /**
   * Progress and completion callbacks are posted through mainHandler, which is built on the main
   * looper.
   */
  public Mp4ReverseTranscoder(Context context) {
    mainHandler = new HandlerTaskQueue(Looper.getMainLooper());
    this.context = context;
  }

  /**
   * Returns 10000 on success; 10001 for an empty path or a missing input file, 10002 when neither
   * track is found, 10005 when the muxer cannot be created, and 10003 or 10004 when the video
   * decoder or encoder cannot be created. prepared becomes true only on the success path.
   */
  public int prepare() {

    prepared = false;

    if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(outputPath)) {

      return 10001;

    }

    File file = new File(inputPath);

    if (!file.exists()) {

      return 10001;

    }

    int audioIndex = -1;
    int videoIndex = -1;
    MediaFormat audioTrackFormat = null;
    MediaFormat videoTrackFormat = null;
    MediaFormat outVideoFormat = null;

    // Audio and video use separate extractors, so reading audio never moves the video decoder's
    // position. A failure here only leaves that track's index at -1.
    try {

      audioExtractor = MediaCodecUtils.createExtractor(inputPath);

      audioIndex = MediaCodecUtils.selectAudioTrack(audioExtractor);

    } catch (Exception e) {

      e.printStackTrace();

    }

    try {

      videoExtractor = MediaCodecUtils.createExtractor(inputPath);

      videoIndex = MediaCodecUtils.selectVideoTrack(videoExtractor);

    } catch (Exception e) {

      e.printStackTrace();

    }

    if (audioIndex == -1 && videoIndex == -1) {

      return 10002;

    }

    try {

      muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

    } catch (Exception e) {

      e.printStackTrace();

      return 10005;

    }

    if (audioIndex != -1) {

      hasAudio = true;

      audioTrackFormat = audioExtractor.getTrackFormat(audioIndex);
      MetaDataBuilder.getInstance().putMetaData(
        MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"), "audioFormat", audioTrackFormat.toString());

    }

    MetaDataBuilder.getInstance().putMetaData(
      MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"), "audioTrack", String.valueOf(audioIndex));

    if (videoIndex != -1) {

      hasVideo = true;

      videoTrackFormat = videoExtractor.getTrackFormat(videoIndex);
      outVideoFormat = formatVideoEncodeChanged(videoTrackFormat);

    }

    if (hasAudio) {

      MediaInfo mediaInfo = new MediaInfo(inputPath, false);
      audioCutter = new AudioCutTransformer(audioExtractor, audioTrackFormat);
      // The cutter gets mediaInfo.duration multiplied by 1000, while the music composer below
      // receives it unscaled.
      audioCutter.cutFromStart(mediaInfo.duration * 1000L);
      audioCutter.setListener(this);
      // With a music effect, audioComposeListener receives the mixed audio and also drives
      // audioProgress.
      if (musicEffect != null) {

        musicMixer = new FileAudioComposer(context, audioExtractor, musicEffect, mediaInfo.duration);
        musicMixer.setVolumes(musicVolume, musicEffect.speed);
        musicMixer.composeListener = audioComposeListener;
        musicMixer.prepare();
        MetaDataBuilder.getInstance().putMetaData(MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"), "music",
          musicVolume + ":" + musicEffect.speed + "," + musicEffect.startTime + "-" + musicEffect.endTime);

      }

    }

    if (hasVideo) {

      MediaCodec videoDecoder;
      String videoMime = videoTrackFormat.getString(MediaFormat.KEY_MIME);
      videoWidth = videoTrackFormat.getInteger(MediaFormat.KEY_WIDTH);
      videoHeight = videoTrackFormat.getInteger(MediaFormat.KEY_HEIGHT);
      // durationUs is later the divisor for video progress in onVideoData.
      durationUs = videoTrackFormat.getLong(MediaFormat.KEY_DURATION);

      try {

        videoDecoder = MediaCodec.createDecoderByType(videoMime);

      } catch (IOException e) {

        e.printStackTrace();

        return 10003;

      }

      String videoEncodeMime = outVideoFormat.getString(MediaFormat.KEY_MIME);
      MediaCodec videoEncoder;

      try {

        videoEncoder = MediaCodec.createEncoderByType(videoEncodeMime);

      } catch (IOException e) {

        e.printStackTrace();

        videoDecoder.release();

        return 10004;

      }

      // First attempt: Surface input, since formatVideoEncodeChanged set COLOR_FormatSurface.
      videoEncoder.configure(outVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      encoder = new Mp4VideoEncoder(videoEncoder);

      try {

        inputSurface = encoder.codec.createInputSurface();
        surfaceSupported = true;

      } catch (Throwable e) {

        // On failure the configured codec is discarded and a fresh one is created, which is then
        // configured for byte-buffer input in the YUV color format returned by selectColorFormat.
        try {

          videoEncoder.release();

        } catch (Throwable t) {}

        try {

          videoEncoder = MediaCodec.createEncoderByType(videoEncodeMime);

        } catch (IOException ex) {

        }

        surfaceSupported = false;
        inputSurface = null;

        // no input surface: feed the encoder with converted YUV buffers instead
        int encodeColor = VideoCodecUtils.selectColorFormat();
        outVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, encodeColor);
        videoEncoder.configure(outVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder = new Mp4VideoEncoder(videoEncoder);
        encoder.colorFormat = encodeColor;

        new StringBuilder("get encode surface fail:").append(Log.getStackTraceString(e));

      }

      MetaDataBuilder.getInstance().putMetaData(MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"),
        "srf-sup", surfaceSupported ? "1" : "0");

      // The EGL surface has to exist and be made current before the renderers and textures below
      // are created in this context. In buffer mode it wraps the off-screen surface instead of the
      // encoder's.
      eglCore = new EglCore();

      if (surfaceSupported && inputSurface != null) {

        eglSurface = eglCore.createWindowSurface(inputSurface);

      } else {

        fallbackTexture = new SurfaceTextureHolder();
        eglSurface = eglCore.createWindowSurface(fallbackTexture.surface);

      }

      eglCore.makeCurrent(eglSurface);

      decodeTexture = new SurfaceTextureHolder();
      decodeTexture.setFrameListener(this);

      // Decoder output goes to decodeTexture's Surface, so frames reach this class as GL textures
      // rather than byte buffers.
      videoDecoder.configure(videoTrackFormat, decodeTexture.surface, null, 0);
      decoder = new Mp4ReverseDecoder(videoExtractor, videoDecoder, durationUs);

      // Renderers take the source size as their input and these alignTo16 sizes as their output.
      int destWidth = MediaCodecUtils.alignTo16(videoWidth);
      int destHeight = MediaCodecUtils.alignTo16(videoHeight);

      if (surfaceSupported) {

        renderer = new FilterRenderer();
        renderer.setInputSize(videoWidth, videoHeight);
        renderer.setOutputSize(destWidth, destHeight);
        renderer.setOverlay(watermarkBitmap);
        renderer.init();

        if (overlayFilter != null) {

          overlayFilter.setViewSize(destWidth, destHeight);
          overlayFilter.initialize();

        }

      } else {

        fallbackRenderer = new FallbackRenderer(watermarkBitmap);
        fallbackRenderer.setInputSize(videoWidth, videoHeight);
        // Read by the YUV conversion in onVideoGopEnd as the encoder's frame size.
        encoder.width = destWidth;
        encoder.height = destHeight;
        fallbackRenderer.setOutputSize(destWidth, destHeight);
        fallbackRenderer.flipY = false;

        if (overlayFilter != null) {

          overlayFilter.setViewSize(destWidth, destHeight);
          fallbackRenderer.paster = overlayFilter;

        }

        fallbackRenderer.initialize();

      }

      oesFilter = new TextureFilter();
      oesFilter.inputTextureId = decodeTexture.textureId;
      oesFilter.setSize(videoWidth, videoHeight);
      // Encoder output and decoder frame events are routed back to this object's callbacks.
      encoder.outputThread.listener = this;
      decoder.decodeThread.listener = this;

      // Releases the context from this thread, so the callbacks can make it current when frames
      // arrive.
      eglCore.makeNothingCurrent();

    }

    videoBuffers = new LinkedList<>();
    videoInfos = new LinkedList<>();
    audioBuffers = new LinkedList<>();
    audioInfos = new LinkedList<>();
    audioInfos = new LinkedList<>();
    prepared = true;

    return 10000;
  }

  /**
   * 格式化视频编码
   */
  private MediaFormat formatVideoEncodeChanged(MediaFormat videoTrackFormat) {

    // Builds the encoder format from the source mime and the alignTo16 sizes, with Surface color
    // input, bitrate converted to bps, 24 fps and a key frame every second.
    int bitrateKbps = this.bitrateKbps;
    String mime = videoTrackFormat.getString(MediaFormat.KEY_MIME);
    int sourceWidth = videoTrackFormat.getInteger(MediaFormat.KEY_WIDTH);
    int sourceHeight = videoTrackFormat.getInteger(MediaFormat.KEY_HEIGHT);
    int width = MediaCodecUtils.alignTo16(sourceWidth);
    int height = MediaCodecUtils.alignTo16(sourceHeight);

    MediaFormat outVideoFormat = MediaFormat.createVideoFormat(mime, width, height);
    outVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
    outVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrateKbps * 1000);
    outVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
    outVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

    // From Lollipop on, it prefers CBR, then VBR, and picks the lowest complexity when the encoder
    // reports a range; otherwise the codec keeps its defaults.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

      MediaCodecInfo codecInfo = MediaCodecUtils.findEncoder(mime);
      if (codecInfo != null) {
        MediaCodecInfo.CodecCapabilities caps = codecInfo.getCapabilitiesForType(mime);
        if (caps != null) {
          MediaCodecInfo.EncoderCapabilities encoderCaps = caps.getEncoderCapabilities();
          if (encoderCaps != null) {
            if (encoderCaps.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)) {
              outVideoFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
            } else if (encoderCaps.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)) {
              outVideoFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            }
            Range<Integer> complexityRange = encoderCaps.getComplexityRange();
            if (complexityRange != null) {
              outVideoFormat.setInteger(MediaFormat.KEY_COMPLEXITY, complexityRange.getLower());
            }
          }
        }
      }
    }

    return outVideoFormat;
  }

  /**
   * Called per decoded frame with its timestamp. It waits for the matching onFrameAvailable,
   * latches the frame into decodeTexture, copies it into a fresh texture through oesFilter and
   * stores it; nothing is encoded here. It does nothing when prepare built no video pipeline.
   */
  @Override
  public void onVideoDecode(long pts) {

    if (oesFilter != null) {

      eglCore.makeCurrent(eglSurface);
      float[] texMatrix = textureMatrix;
      // Clearing frameReady inside the lock lets the next onFrameAvailable set it again without
      // tripping the already-set check.
      synchronized (frameLock) {
        while (!frameReady) {
          try {
            frameLock.wait(TIMEOUT_MS);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        frameReady = false;
      }
      decodeTexture.updateTexImage(texMatrix);
      int pendingTextureId = oesFilter.drawToTexture(texMatrix);
      eglCore.makeNothingCurrent();

      PendingFrame pendingFrame = new PendingFrame();
      pendingFrame.timestampUs = pts;
      pendingFrame.textureId = pendingTextureId;
      // Inserting at index 0 reverses the order: frames arriving as A, B, C are held as C, B, A,
      // and onVideoGopEnd encodes them in that order.
      pendingFrames.add(0, pendingFrame);

    }

  }

  /**
   * Throws if frameReady is still set, which means the previous frame was not taken by
   * onVideoDecode before the next one was produced.
   */
  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture) {

    synchronized (frameLock) {

      if (frameReady) {
        throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
      }

      frameReady = true;
      frameLock.notifyAll();

    }

  }

  /**
   * Encodes every held frame in list order, then deletes each texture and empties the list. In
   * Surface mode each frame is drawn, with the optional overlay, then stamped and swapped into the
   * encoder. In buffer mode it is drawn, read back, converted to I420 or NV12 according to the
   * encoder's color format and queued as input.
   */
  @Override
  public void onVideoGopEnd() {

    eglCore.makeCurrent(eglSurface);
    for (PendingFrame frame : pendingFrames) {

      if (surfaceSupported) {

        renderer.textureId = frame.textureId;
        renderer.draw();
        if (overlayFilter != null) {

          overlayFilter.draw();

        }
        // setPresentationTime takes nanoseconds, so 40,000 µs becomes 40,000,000 ns.
        eglCore.setPresentationTime(eglSurface, frame.timestampUs * 1000L);
        eglCore.swapBuffers(eglSurface);

      } else {

        fallbackRenderer.inputTexture = frame.textureId;
        fallbackRenderer.draw();
        if (fallbackRenderer.readPixels()) {
          ByteBuffer rgbaBuffer = fallbackRenderer.pixelBuffer;
          ByteBuffer argbBuffer = ByteBuffer.allocate(rgbaBuffer.capacity());
          // Reading the pixels as little-endian ints and writing them through the new buffer's
          // default big-endian view reverses each 4-byte group: bytes R, G, B, A come out as A, B,
          // G, R.
          argbBuffer.asIntBuffer().put(rgbaBuffer.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer());

          Mp4VideoEncoder videoEncoder = this.encoder;
          byte[] frameData = argbBuffer.array();
          long timestampUs = frame.timestampUs;
          int frameWidth = fallbackRenderer.outputWidth;
          int frameHeight = fallbackRenderer.outputHeight;
          byte[] yuvData;
          switch (videoEncoder.colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
              // Converts from the renderer's output size to the encoder's width and height; an
              // unsupported color format logs an error and the frame is not queued.
              yuvData = LFGlJni.convertRGBA2I420(frameData, frameWidth, frameHeight,
                videoEncoder.width, videoEncoder.height, false, 0);
              break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
              yuvData = LFGlJni.convertRGBA2NV12(frameData, frameWidth, frameHeight,
                videoEncoder.width, videoEncoder.height, false, 0);
              break;
            default:
              Log.e("Mp4VideoEncoder", "reverse unsupport colorFormat!");
              yuvData = null;
              break;
          }

          int inputIndex;
          do {
            inputIndex = videoEncoder.codec.dequeueInputBuffer(TIMEOUT_US);
          } while (inputIndex < 0);

          if (yuvData != null) {
            ByteBuffer inputBuffer = videoEncoder.inputBuffers[inputIndex];
            inputBuffer.clear();
            inputBuffer.put(yuvData, 0, yuvData.length);
            videoEncoder.codec.queueInputBuffer(inputIndex, 0, yuvData.length, timestampUs, 0);
          } else {
            Log.e("Mp4VideoEncoder", "reverse convert frame buffer return null!");
          }

        }

      }

      // The texture is deleted whether or not the frame reached the encoder.
      deleteTexture(frame.textureId);

    }

    pendingFrames.clear();
    eglCore.makeNothingCurrent();

  }

  /**
   * Needs the EGL context to be current, and both callers make it current first.
   */
  private static void deleteTexture(final int textureId) {

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);

  }

  /**
   * Frames still held since the last GOP end are deleted, not encoded. It then passes state to the
   * output thread, sends end of stream and blocks until that thread has drained the EOS buffer and
   * called onEncodeFinished; only then does it stop and release the codec.
   */
  @Override
  public void onVideoDecodeFinish(boolean state) {

    eglCore.makeCurrent(eglSurface);
    for (PendingFrame frame : pendingFrames) {

      deleteTexture(frame.textureId);

    }

    pendingFrames.clear();
    eglCore.makeNothingCurrent();

    videoDecodeFinished = true;
    // Set before end of stream is sent, because the output thread reports this value when it meets
    // the EOS buffer.
    encoder.outputThread.success = state;
    // With endOfStreamPending, end of input goes as a one-byte buffer flagged END_OF_STREAM;
    // otherwise it goes through signalEndOfInputStream.
    if (encoder.endOfStreamPending) {

      int eosIndex;
      do {
        eosIndex = encoder.codec.dequeueInputBuffer(TIMEOUT_US);
      } while (eosIndex < 0);

      byte[] eosByte = new byte[1];
      ByteBuffer inputBuffer = encoder.inputBuffers[eosIndex];
      inputBuffer.clear();
      inputBuffer.put(eosByte, 0, eosByte.length);
      encoder.codec.queueInputBuffer(eosIndex, 0, eosByte.length, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

    } else {

      encoder.codec.signalEndOfInputStream();

    }

    try {

      encoder.outputThread.join();

    } catch (InterruptedException e) {

      e.printStackTrace();

    }

    encoder.codec.stop();
    encoder.codec.release();

  }

  @Override
  public void onAudioFormatChange(MediaFormat format) {

    audioFormat = format;
    startMuxerIfReady();

  }

  @Override
  public void onAudioFinished(boolean success) {

    audioFinished = true;
    // Combined with OR, so one stream reporting true keeps success true.
    this.success = success || this.success;
    finishIfDone();

  }

  /**
   * Mixed music audio goes through writeAudioSample rather than the hasVideo check in onAudioData,
   * so it is written as it arrives, after any queued audio.
   */
  private AudioComposer.AudioComposeListener audioComposeListener = new AudioComposer.AudioComposeListener() {
    @Override
    public void onAudioCompose(ByteBuffer data, MediaCodec.BufferInfo info) {

      writeAudioSample(data, info);

    }

    @Override
    public void onFinished(boolean success) {

      audioFinished = true;
      Mp4ReverseTranscoder.this.success = success || Mp4ReverseTranscoder.this.success;
      finishIfDone();

    }

    @Override
    public void onAudioFormatChange(MediaFormat format) {

      audioFormat = format;
      startMuxerIfReady();

    }

    @Override
    public void onProgress(float percent) {

      // percent is a fraction: 0.42 gives 42.
      audioProgress = (int)(percent * 100);
      if (audioProgress <= videoProgress) {

        notifyProgress(audioProgress);

      }

    }
  };

  /**
   * The Runnable reads this.progress when it runs, so a later update may be reported in place of
   * the value that triggered the post.
   */
  private void notifyProgress(int progress) {

    if (Math.abs(progress - this.progress) > 0) {

      this.progress = progress;
      new StringBuilder("Progress: ").append(this.progress);
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (listener != null) {
            listener.onProgress(Mp4ReverseTranscoder.this.progress);
          }
        }
      });

    }

  }

  @Override
  public void onVideoFormatChange(MediaFormat format) {

    videoFormat = format;
    startMuxerIfReady();

  }

  /**
   * Runs on the encoder output thread. Audio still queued, held back because it was newer than the
   * last video sample, is written before finishIfDone.
   */
  @Override
  public void onEncodeFinished(boolean success) {

    videoFinished = true;
    this.success = success || this.success;
    if (hasAudio) {

      flushAudioQueue();

    }

    finishIfDone();

  }

  @Override
  public void onVideoData(ByteBuffer data, MediaCodec.BufferInfo info) {

    if (info.size > 0) {

      writeVideoSample(data, info);
      // Share of the source duration reached, computed in long and then cast: a pts of 2,500,000
      // µs out of 10,000,000 gives 25.
      videoProgress = (int)(100 * info.presentationTimeUs / durationUs);
      if (musicEffect == null || videoProgress <= audioProgress) {

        notifyProgress(videoProgress);

      }

    }

  }

  /**
   * When video is present, audio is always queued so that writeVideoSample can interleave it by
   * time; audio-only files are written directly.
   */
  @Override
  public void onAudioData(ByteBuffer data, MediaCodec.BufferInfo info) {

    if (info.size > 0) {

      if (hasVideo) {

        queueAudioSample(data, info);

      } else {

        writeAudioSample(data, info);

      }

    }

  }

  /**
   * Synchronized because the video and audio completion callbacks can come from different threads;
   * setting released limits the teardown to one run. It releases the extractors, queues, EGL
   * objects, encoder surface, muxer and textures, then posts one listener callback chosen by
   * success.
   */
  private synchronized void finishIfDone() {

    if (!released && (videoFinished || !hasVideo) && (audioFinished || !hasAudio)) {

      released = true;
      if (audioExtractor != null) {

        audioExtractor.release();
        audioExtractor = null;

      }

      if (videoExtractor != null) {

        videoExtractor.release();
        videoExtractor = null;

      }

      if (videoInfos != null) {

        videoInfos.clear();
        videoInfos = null;

      }

      if (audioBuffers != null) {

        audioBuffers.clear();
        audioBuffers = null;

      }

      if (audioInfos != null) {

        audioInfos.clear();
        audioInfos = null;

      }

      if (eglSurface != null) {

        eglCore.destroySurface(eglSurface);
        eglSurface = null;

      }

      if (eglCore != null) {

        eglCore.release();
        eglCore = null;

      }

      if (inputSurface != null) {

        inputSurface.release();
        inputSurface = null;

      }

      if (muxer != null) {

        muxer.release();
        muxer = null;

      }

      if (decodeTexture != null) {

        decodeTexture.release();
        decodeTexture = null;

      }

      if (fallbackTexture != null) {

        fallbackTexture.release();
        fallbackTexture = null;

      }

      if (oesFilter != null) {

        oesFilter.release();
        oesFilter = null;

      }

      if (success) {

        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              listener.onInterrupted();
            }
          }
        });

      } else {

        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              listener.onFinished();
            }
          }
        });

      }

    }

  }

  /**
   * The muxer needs every track added before start, so this waits until each present stream has a
   * format. After start it drains the samples queued in the meantime: video, which pulls in
   * earlier audio, or audio alone.
   */
  private synchronized void startMuxerIfReady() {

    if (muxerStarted || (videoFormat == null && hasVideo) || (audioFormat == null && hasAudio)) {
      return;
    }

    if (hasVideo) {

      videoTrackIndex = muxer.addTrack(this.videoFormat);

    }

    if (hasAudio) {

      audioTrackIndex = muxer.addTrack(this.audioFormat);

    }

    muxer.start();
    muxerStarted = true;

    if (hasVideo) {

      flushVideoQueue();

    } else if (hasAudio) {

      flushAudioQueue();

    }

  }

  /**
   * Before the muxer starts, the sample is copied into the queue. After start, queued audio older
   * than this sample is written first, so the file stays ordered by time.
   */
  private synchronized void writeVideoSample(ByteBuffer data, MediaCodec.BufferInfo info) {

    if (!muxerStarted) {

      queueVideoSample(data, info);

    } else {

      if (hasAudio) {

        writeAudioBefore(info);

      }

      if (info.size > 0) {

        muxer.writeSampleData(videoTrackIndex, data, info);

      }

    }

  }

  private synchronized void queueVideoSample(ByteBuffer data, MediaCodec.BufferInfo info) {

    EncodedSample sample = MediaCodecUtils.copyFrame(data, info);
    videoInfos.add(sample.info);
    videoBuffers.add(sample.buffer);

  }

  /**
   * Example: with audio queued at 0, 23,219 and 46,439 µs and a video sample at 33,333 µs, the
   * first two are written and the third waits.
   */
  private synchronized void writeAudioBefore(MediaCodec.BufferInfo videoInfo) {

    MediaCodec.BufferInfo pendingAudioInfo;
    while ((pendingAudioInfo = audioInfos.peek()) != null && pendingAudioInfo.presentationTimeUs < videoInfo.presentationTimeUs) {

      ByteBuffer data = audioBuffers.poll();
      MediaCodec.BufferInfo info = audioInfos.poll();
      muxer.writeSampleData(audioTrackIndex, data, info);

    }

  }

  /**
   * Replays the queue through writeVideoSample, which now sees muxerStarted and interleaves audio
   * as it goes.
   */
  private synchronized void flushVideoQueue() {

    MediaCodec.BufferInfo info;
    while ((info = videoInfos.poll()) != null) {

      ByteBuffer data = videoBuffers.poll();
      writeVideoSample(data, info);

    }

  }

  /**
   * Queued audio is flushed first, so earlier samples come before this one.
   */
  private synchronized void writeAudioSample(ByteBuffer data, MediaCodec.BufferInfo info) {

    if (!muxerStarted) {

      queueAudioSample(data, info);

    } else {

      if (info.size > 0) {

        flushAudioQueue();

        muxer.writeSampleData(audioTrackIndex, data, info);

      }

    }

  }

  /**
   * Keeps its own copy of data and info, which outlives the caller's buffer.
   */
  private synchronized void queueAudioSample(ByteBuffer data, MediaCodec.BufferInfo info) {

    EncodedSample sample = MediaCodecUtils.copyFrame(data, info);
    audioInfos.add(sample.info);
    audioBuffers.add(sample.buffer);

  }

  private synchronized void flushAudioQueue() {

    MediaCodec.BufferInfo info;
    while ((info = audioInfos.poll()) != null) {

      ByteBuffer data = audioBuffers.poll();
      if (info.size > 0) {

        muxer.writeSampleData(audioTrackIndex, data, info);

      }

    }

  }

  /**
   * All three methods are invoked through runnables posted to the main looper.
   */
  public interface OnTranscodeListener {

    void onInterrupted();
    void onFinished();
    void onProgress(int progress);

  }

  /**
   * One held frame: its timestamp in µs and the texture that oesFilter drew it into.
   */
  private final class PendingFrame {
    long timestampUs;
    int textureId;
  }

}
