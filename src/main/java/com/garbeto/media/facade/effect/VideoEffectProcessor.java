/*
 * Configure the public fields and setters, then call start(), which picks one of three pipelines:
 * the reverse transcoder when reverse is set, the effect transformer when only a SpeedRamp or
 * TimeWarpSettings is given, or the cut transcoder for filters, overlays and other settings. Each
 * pipeline writes to tempPath, and its finish callback runs writeMetadata to build outputPath,
 * then deletes the temp file. writeMetadata stores the MetaDataBuilder JSON, Base64-encoded, in
 * the moov/udta/meta/ilst/desc box chain. setOutputPath must run before start() because tempPath
 * is derived from it. cancel() signals whichever transcoders start() created.
 */
package com.garbeto.media.facade.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.garbeto.media.annotation.GarbeToAPI;
import com.garbeto.media.codec.FileUtils;
import com.garbeto.media.constant.FilterType;
import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.facade.platform.AnalyticsTracker;
import com.garbeto.media.mp4meta.Mp4MetaInserter;
import com.garbeto.media.opengl.BitmapDrawer;
import com.garbeto.media.shortvideo.effect.EffectInfo;
import com.garbeto.media.shortvideo.reverse.Mp4ReverseDecoder;
import com.garbeto.media.shortvideo.reverse.Mp4ReverseTranscoder;
import com.garbeto.media.shortvideo.reverse.Mp4VideoEncoder;
import com.garbeto.media.shortvideo.transcode.VideoEffectTransformer;
import com.garbeto.media.shortvideo.transcode.cut.Mp4CutTranscoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.Iterator;

import org.mp4parser.Box;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.apple.AppleDescriptionBox;
import org.mp4parser.boxes.apple.AppleItemListBox;
import org.mp4parser.boxes.iso14496.part12.FreeBox;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MetaBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.UserDataBox;
import org.mp4parser.tools.Path;

/**
 * Process the video by applying time warping effects, filter, speed, etc.,
 */
@GarbeToAPI
public final class VideoEffectProcessor {

    /**
     * The input video path
     */
    public String inputPath;

    /**
     * The output video path
     */
    String outputPath;

    /**
     * Temp file path, for the final mp4 box adjusting
     */
    String tempPath;

    /**
     * The speed ramping setting, can be null
     */
    public SpeedRamp speedRamp = null;

    /**
     * The time warp setting, can be null
     */
    public TimeWarpSettings timeWarp = null;

    /**
     * The filter type, {@link com.garbeto.media.constant.FilterType#NONE} by default
     */
    public FilterType filterType = FilterType.NONE;

    /**
     * The custom renderer, can be null
     */
    public BitmapDrawer renderer;

    /**
     * The preview bitmap, can be null
     */
    public Bitmap previewBitmap;

    /**
     * The effect, can be null
     */
    private EffectInfo filter;

    /**
     * The speed factor, 1 by default
     */
    private float speed = 1;

    /**
     * The rate, 1 by default
     */
    private float rate = 1;

    /**
     * whether in reverse mode
     */
    public boolean reverse;

    /**
     * The video bitrate
     */
    private int bitrate = 4000;

    /**
     * The output video width
     */
    private int outputWidth = 360;

    /**
     * The output video height
     */
    private int outputHeight = 640;

    /**
     * The mask bitmap, can be null
     */
    public Bitmap maskBitmap;

    /**
     * The overlay bitmap
     */
    private Bitmap overlay;

    /**
     * Whether an overlay is set
     */
    private boolean hasOverlay = false;

    /**
     * The alpha given together with the overlay; the cut transcoder draws the overlay as it is
     */
    private int overlayAlpha;

    /**
     * The effect processing progress listener
     */
    public EffectProcessorListener listener;

    /**
     * The context
     */
    public Context context;

    /**
     * The transformer transcoder
     */
    private VideoEffectTransformer effectTransformer;

    /**
     * The reverse transcoder
     */
    private Mp4ReverseTranscoder reverseTranscoder;

    /**
     * The cut transcoder
     */
    private Mp4CutTranscoder cutTranscoder;

    /**
     * The context is handed to every transcoder.
     */
    public VideoEffectProcessor(Context context) {
        this.context = context;
    }

    /**
     * Set the output video size
     *
     * @param width  the output width
     * @param height the output height
     */
    public final void setOutputSize(int width, int height) {
        // Only the cut-transcoder path reads these values; the reverse path and the transformer
        // path do not pass an output size on.
        this.outputWidth = width;
        this.outputHeight = height;
    }

    /**
     * Set the overlay bitmap of the video
     * @param overlay the overlay bitmap
     * @param alpha the value passed to the transcoder with the overlay
     */
    public final void setOverlay(Bitmap overlay, int alpha) {
        // hasOverlay is set even when the bitmap is null, and it alone forces start() past the
        // fast path into the cut transcoder.
        this.overlayAlpha = alpha;
        this.hasOverlay = true;
        this.overlay = overlay;
    }

    /**
     * Set the output file path
     */
    public final void setOutputPath(String path) {
        // Every pipeline writes to tempPath and writeMetadata copies it into path. For example,
        // "/x/out.mp4" gives "/x/out.mp4.tmp". Call this before start().
        this.outputPath = path;
        this.tempPath = path + ".tmp";
    }

    /**
     * Start to process the video with all the configurations
     */
    public final void start() {
        // A null or empty input path reports onError at once and creates no transcoder.
        if(TextUtils.isEmpty(inputPath)) {
            if(listener != null) {
                listener.onError();
            }
            return;
        }
        // Reverse mode takes precedence over every other setting. speedRamp, timeWarp, filterType,
        // maskBitmap, the overlay and the output size are not passed to the reverse transcoder.
        if (reverse) {
            reverseTranscoder = new Mp4ReverseTranscoder(context);
            reverseTranscoder.inputPath = inputPath;
            reverseTranscoder.outputPath = tempPath;
            reverseTranscoder.bitrateKbps = bitrate;
            reverseTranscoder.listener = reverseListener;
            reverseTranscoder.watermarkBitmap = previewBitmap;
            reverseTranscoder.overlayFilter = renderer;
            reverseTranscoder.musicEffect = filter;
            // 10000 is the success code of prepare()
            if (reverseTranscoder.prepare() == 10000) {
                // The flags are reset and the codecs and threads are started only when prepare()
                // left the transcoder both prepared and released. Otherwise onStart still fires,
                // but nothing is started here.
                if (reverseTranscoder.prepared && reverseTranscoder.released) {
                    reverseTranscoder.videoDecodeFinished = false;
                    reverseTranscoder.success = false;
                    reverseTranscoder.videoFinished = false;
                    reverseTranscoder.audioFinished = false;
                    reverseTranscoder.released = false;
                    reverseTranscoder.progress = 0;
                    if (reverseTranscoder.hasVideo) {
                        Mp4ReverseDecoder decoder = reverseTranscoder.decoder;
                        decoder.codec.start();
                        decoder.decodeThread.start();
                        Mp4VideoEncoder encoder = reverseTranscoder.encoder;
                        // Without surface input, frames reach the encoder through codec input
                        // buffers. These are fetched after codec.start(), because MediaCodec hands
                        // out buffers only once it is started.
                        boolean bufferInput = !reverseTranscoder.surfaceSupported;
                        encoder.codec.start();
                        encoder.outputThread.start();
                        encoder.endOfStreamPending = bufferInput;
                        if (bufferInput) {
                            encoder.inputBuffers = encoder.codec.getInputBuffers();
                        }
                    }
                    // Audio goes through the music mixer when an effect is attached; otherwise the
                    // plain audio cutter copies it.
                    if (reverseTranscoder.hasAudio) {
                        if (reverseTranscoder.musicEffect != null) {
                            reverseTranscoder.musicMixer.start();
                        } else {
                            reverseTranscoder.audioCutter.start();
                        }
                    }
                }
                if (listener != null) {
                    listener.onStart();
                }
            } else {
                if (listener != null) {
                    listener.onError();
                }
            }

        } else {
            // This fast path runs when nothing visual, audio or speed-related changes. A SpeedRamp
            // wins over a TimeWarpSettings if both are set. With neither set, metadata is written
            // straight from inputPath to outputPath and onFinished fires synchronously, with no
            // onStart call.
            if (filterType == FilterType.NONE
                    && maskBitmap == null
                    && filter == null
                    && speed == 1
                    && !hasOverlay) {
                if (speedRamp != null) {
                    effectTransformer = new VideoEffectTransformer(inputPath, tempPath);
                    effectTransformer.timeMapper = speedRamp;
                    effectTransformer.loopEffect = null;
                    effectTransformer.listener = transformerListener;
                    effectTransformer.startTransform();
                    if (listener != null) {
                        listener.onStart();
                    }
                } else if (timeWarp != null) {
                    effectTransformer = new VideoEffectTransformer(inputPath, tempPath);
                    // The transformer gets its own copy with stage reset to 0, so advancing its
                    // stage leaves the caller's timeWarp untouched. The copy shares the speeds
                    // array. At stage 0, mapTime returns times unchanged.
                    effectTransformer.loopEffect = timeWarp.copy();
                    effectTransformer.loopEffect.stage = 0;
                    effectTransformer.timeMapper = null;
                    effectTransformer.listener = transformerListener;
                    effectTransformer.startTransform();
                    if (listener != null) {
                        listener.onStart();
                    }
                } else {
                    writeMetadata(inputPath, outputPath);
                    if (listener != null) {
                        listener.onFinished(outputPath);
                    }
                }
                return;
            }
            // On the cut path the bitrate defaults to 4000 and the target size to 360x640 unless
            // setOutputSize changed it.
            cutTranscoder = new Mp4CutTranscoder(context);
            cutTranscoder.setPaths(inputPath, tempPath);
            cutTranscoder.maxBitrate = bitrate;
            cutTranscoder.transcodeListener = cutListener;
            cutTranscoder.watermarkBitmap = previewBitmap;
            cutTranscoder.effectRender = renderer;
            cutTranscoder.setTargetSize(outputWidth, outputHeight);
            if (filter != null) {
                cutTranscoder.musicEffect = filter;
                cutTranscoder.useMusicComposer = true;
            }
            if (speedRamp != null) {
                cutTranscoder.timeEffect = speedRamp;
                cutTranscoder.cutEffect = null;
            }
            // When both time effects are set, this block runs last and clears timeEffect, so the
            // time warp wins here. This is the opposite of the fast path, where the speed ramp
            // wins.
            if (timeWarp != null) {
                cutTranscoder.cutEffect = timeWarp.copy();
                cutTranscoder.cutEffect.stage = 0;
                cutTranscoder.timeEffect = null;
            }
            if(hasOverlay) {
                cutTranscoder.overlayBitmap = overlay;
            }
            // 10000 is the success code of prepare(). The transcoder is started and onStart is
            // reported only on success; any other code reports onError.
            if(cutTranscoder.prepare() == 10000) {
                cutTranscoder.start();
                if(listener != null) {
                    listener.onStart();
                }
            }else {
                if(listener != null) {
                    listener.onError();
                }
            }
        }
    }

    /**
     * Cancel the effect processing
     */
    public final void cancel() {
        // Only transcoders created by start() are non-null. Each one is signalled here (abort
        // flag, cancel, pause or interrupt flag), and cancel() does not wait for any of them to
        // stop.
        if (reverseTranscoder != null) {
            Mp4ReverseTranscoder transcoder = reverseTranscoder;
            // The decode thread is flagged only while video is still unfinished and a decoder
            // exists.
            if (!transcoder.videoFinished && transcoder.hasVideo && transcoder.decoder != null) {
                transcoder.decoder.decodeThread.aborted = true;
            }
            // Both audio paths are signalled, each behind its own null check, because only one of
            // them was started.
            if (!transcoder.audioFinished && transcoder.hasAudio) {
                if (transcoder.audioCutter != null) {
                    transcoder.audioCutter.cancel();
                }
                if (transcoder.musicMixer != null) {
                    transcoder.musicMixer.stop();
                }
            }
        }
        if (cutTranscoder != null) {
            cutTranscoder.pause();
        }
        if(effectTransformer != null) {
            // The transformer is stopped through its sample reader's interrupted flag rather than
            // a method call.
            effectTransformer.sampleReader.interrupted = true;
        }
    }

    /**
     * Listener of the effect transformer
     */
    private VideoEffectTransformer.OnVideoEffectListener transformerListener = new VideoEffectTransformer.OnVideoEffectListener(){

        @Override
        public final void onFinished() {
            // The order matters: writeMetadata reads tempPath, so the temp file is deleted only
            // afterwards. The caller is notified only once outputPath holds the final file.
            writeMetadata(tempPath, outputPath);
            FileUtils.deleteRecursively(new File(tempPath));
            if(listener != null) {
                listener.onFinished(outputPath);
            }

        }

        @Override
        public final void onInterrupted() {
            // Any partly written output at outputPath is removed before the interruption is
            // reported.
            if(!TextUtils.isEmpty(outputPath)) {
                File outFile = new File(outputPath);
                if(outFile.exists()) {
                    outFile.delete();
                }
            }
            if(listener != null) {
                listener.onInterrupted();
            }
        }

        @Override
        public final void onError() {
            // As on interruption, a partial output file is removed before the error is forwarded.
            if(!TextUtils.isEmpty(outputPath)) {
                File outFile = new File(outputPath);
                if(outFile.exists()) {
                    outFile.delete();
                }
            }
            if(listener != null) {
                listener.onError();
            }
        }

        @Override
        public final void onProgress(int progress) {
            if(listener != null) {
                listener.onProgress(progress);
            }
        }
    };

    /**
     * Listener of the reverse transcoder
     */
    private Mp4ReverseTranscoder.OnTranscodeListener reverseListener = new Mp4ReverseTranscoder.OnTranscodeListener(){

        @Override
        public final void onFinished() {
            // This follows the same finish sequence as the transformer: metadata into outputPath,
            // temp file deleted, then notify.
            writeMetadata(tempPath, outputPath);
            FileUtils.deleteRecursively(new File(tempPath));
            if(listener != null) {
                listener.onFinished(outputPath);
            }
        }

        @Override
        public final void onInterrupted() {
            if(!TextUtils.isEmpty(outputPath)) {
                File outFile = new File(outputPath);
                if(outFile.exists()) {
                    outFile.delete();
                }
            }
            if(listener != null) {
                listener.onInterrupted();
            }
        }


        @Override
        public final void onProgress(int progress) {
            if(listener != null) {
                listener.onProgress(progress);
            }
        }
    };

    /**
     * Called when there is progress update / the transcoding is interrupted / the transcoding finishes
     */
    private Mp4CutTranscoder.OnTranscodeListener cutListener = new Mp4CutTranscoder.OnTranscodeListener(){

        @Override
        public void onFinished() {
            writeMetadata(tempPath, outputPath);
            FileUtils.deleteRecursively(new File(tempPath));
            if(listener != null) {
                listener.onFinished(outputPath);
            }
        }

        // Unlike the other two listeners, this one only forwards the interruption and leaves
        // outputPath as it is.
        @Override
        public void onInterrupted() {
            if(listener != null) {
                listener.onInterrupted();
            }
        }

        @Override
        public void onProgress(int progress) {
            if(listener != null) {
                listener.onProgress(progress);
            }
        }
    };

    /**
     * Write metadata to video file
     */
    final void writeMetadata(String path, String out) {
        // The current MetaDataBuilder JSON is Base64-encoded so it can be stored as the string
        // value of the desc box.
        Mp4MetaInserter inserter = new Mp4MetaInserter();
        try{
            String metaData = Base64.encodeToString(MetaDataBuilder.getInstance().metaData.toString().getBytes(), Base64.DEFAULT);
            File inFile = new File(path);
            if (!inFile.exists()) {
                throw new FileNotFoundException("File " + path + " not exists");
            }
            IsoFile isoFile = new IsoFile(path);
            // A file without a moov box throws here, and the catch block below falls back to a
            // plain copy.
            MovieBox moov = isoFile.getBoxes(MovieBox.class).get(0);
            FreeBox freeBox = inserter.findFreeBox(moov);
            // Both the offset-correction check and the old moov size are read before any box is
            // changed; the size comparison below depends on it.
            boolean correctOffsets = Mp4MetaInserter.needsOffsetCorrection(isoFile);
            long oldMoovSize = moov.getSize();
            // offset of the moov box in the file
            Iterator<Box> iterator = isoFile.getBoxes().iterator();
            // moovOffset is the sum of the sizes of the top-level boxes before moov. For example,
            // ftyp of 32 and mdat of 1000000 give 1000032, and a leading moov gives 0.
            long moovOffset = 0L;
            while (iterator.hasNext()) {
                Box box = iterator.next();
                if ("moov".equals(box.getType())) {
                    break;
                }
                moovOffset = box.getSize() + moovOffset;
            }
            // Missing boxes in the udta/meta/ilst/desc chain are created and attached. A new meta
            // box gets an "mdir" handler so the item list is read as iTunes-style metadata.
            UserDataBox udta = (UserDataBox) Path.getPath(moov, "udta");
            if (udta == null) {
                udta = new UserDataBox();
                moov.addBox(udta);
            }
            MetaBox meta = (MetaBox) Path.getPath(udta, "meta");
            if (meta == null) {
                meta = new MetaBox();
                HandlerBox handler = new HandlerBox();
                handler.setHandlerType("mdir");
                meta.addBox(handler);
                udta.addBox(meta);
            }
            AppleItemListBox ilst = (AppleItemListBox) Path.getPath(meta, "ilst");
            if (ilst == null) {
                ilst = new AppleItemListBox();
                meta.addBox(ilst);
            }
            AppleDescriptionBox desc = (AppleDescriptionBox) Path.getPath(ilst, "desc");
            if (desc == null) {
                desc = new AppleDescriptionBox();
                ilst.addBox(desc);
            }
            desc.setDataCountry(0);
            desc.setDataLanguage(0);
            desc.setValue(metaData);
            long newMoovSize = moov.getSize();
            // sizeDelta is how much moov grew. For example, old 5000 and new 5300 give 300. A free
            // box of 1000 bytes then shrinks to 700, moov returns to 5000 and the delta becomes 0.
            // The check is strictly greater, so a free box of exactly 300 bytes is left alone.
            long sizeDelta = newMoovSize - oldMoovSize;
            // shrink the free box inside moov to absorb the growth where possible
            if (freeBox != null && freeBox.getData().limit() > sizeDelta) {
                freeBox.setData(ByteBuffer.allocate((int) (freeBox.getData().limit() - sizeDelta)));
                newMoovSize = moov.getSize();
                sizeDelta = newMoovSize - oldMoovSize;
            }
            // When the inserter reports that offsets need correcting and moov changed size, chunk
            // offsets are shifted by sizeDelta so they still point at the media data behind the
            // resized moov.
            if (correctOffsets && sizeDelta != 0L) {
                Mp4MetaInserter.correctChunkOffsets(moov, sizeDelta);
            }
            // moov is serialized into memory before isoFile is closed, since the boxes may still
            // read from the open file.
            Mp4MetaInserter.BufferOutputStream moovBuffer = new Mp4MetaInserter.BufferOutputStream();
            moov.getBox(Channels.newChannel(moovBuffer));
            isoFile.close();
            // The output is assembled in three steps: the bytes before moov, the new moov at
            // moovOffset, then the bytes after the old moov (file length minus moovOffset +
            // oldMoovSize), placed right after the new moov.
            Mp4MetaInserter.copyHead(inFile, out, moovOffset);
            Mp4MetaInserter.writeAt(out, moovOffset, ByteBuffer.wrap(moovBuffer.getBuffer(), 0, moovBuffer.size()));
            Mp4MetaInserter.copyRange(inFile, out, moovOffset + newMoovSize, moovOffset + oldMoovSize, inFile.length() - (moovOffset + oldMoovSize));
        }catch (Exception e){
            // On any failure, outputPath is replaced by a plain copy of the input, so callers
            // still get a playable file without metadata. The error is logged and sent as an
            // analytics action.
            File inFile = new File(path);
            File outFile = new File(out);
            outFile.delete();
            FileUtils.copyFile(inFile, outFile);
            Log.e("LfMedia", Log.getStackTraceString(e));
            AnalyticsTracker.getInstance().getReporter().sendAction("garbeto_sdk", "action", "add_metadata", "message", Log.getStackTraceString(e));
        }
    }
    

    /**
     * The listener interface for receiving media effect processing events
     */
    public interface EffectProcessorListener {
        /**
         * This is called after a pipeline has started. It is not called on the metadata-only fast
         * path or when setup fails.
         */
        void onStart();

        void onProgress(int progress);

        /**
         * outPath is the processor's outputPath, which at this point holds the file with metadata
         * written in (or the plain copy if writing metadata failed).
         */
        void onFinished(String outPath);

        void onInterrupted();

        void onError();
    }
}
