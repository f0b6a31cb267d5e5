/*
 * Turns a decoded audio source into PCM at a target channel count and sample rate. Decoded buffers
 * arrive through decodeListener, are copied out, channel-converted when needed and appended to
 * pcmOutput, and progress is reported as they come. When decoding ends, the temporary PCM at
 * tempPath either is renamed to targetPath, when the rate already matches, or is resampled into
 * targetPath. Decoding fills the first half of progress and resampling fills the second.
 */
package com.garbeto.media.shortvideo.transcode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.codec.Logger;
import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.shortvideo.audio.DecodeListener;
import com.garbeto.media.shortvideo.transcode.cut.AudioCutter;
import com.garbeto.media.shortvideo.transcode.math.PcmResampleTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class AudioDecodeResampler {
    String sourcePath;
    String targetPath;
    String tempPath;
    int targetSampleRate;
    int targetChannelCount;
    MediaExtractor extractor;
    MediaCodec decoder;
    MediaFormat audioFormat;
    AudioCutter trimmer;
    /**
     * Set once the extractor and decoder of the source are ready.
     */
    boolean prepared;
    boolean finished;
    boolean needResample;
    FileOutputStream pcmOutput;
    CountOutputStream countingOutput;
    /**
     * Sample rate and channel count of the decoded PCM, taken from the decoder's last format
     * change; both are zero until then.
     */
    int sampleRate;
    int channelCount;
    boolean completed;
    OnAudioResampleListener resampleListener;
    long startTimeMs = 0;
    long endTimeMs;


    /**
     * startTimeMs and endTimeMs serve here only as the progress denominator; the temporary file
     * path is the target path plus a .tmp suffix.
     */
    public AudioDecodeResampler(String srcPath, String dstPath, int channel, int sampleRate, long startTimeMs, long endTimeMs) {
        this.sourcePath = srcPath;
        this.targetPath = dstPath;
        this.tempPath = targetPath + ".tmp";
        this.targetSampleRate = sampleRate;
        this.targetChannelCount = channel;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
    }


    DecodeListener decodeListener = new DecodeListener() {
        @Override
        public void onAudioDecode(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            // The decoder buffer holds valid data only between offset and offset plus size, so
            // position and limit are set to that window before it is copied into a fresh array.
            buffer.position(bufferInfo.offset);
            buffer.limit(bufferInfo.offset + bufferInfo.size);
            byte[] buf = new byte[bufferInfo.size];
            buffer.get(buf);
            if (resampleListener != null) {
                // Progress is buffer time over cut length in microseconds: with start 2000 ms and
                // end 7000 ms, a buffer at 2,500,000 us gives 0.5, reported as 0.25 when a
                // resample pass still has to fill the second half.
                double progress = bufferInfo.presentationTimeUs / (double) (endTimeMs * 1000 - startTimeMs * 1000);
                if(needResample){
                    resampleListener.onProgress((float)(progress / 2));
                }else {
                    resampleListener.onProgress((float) progress);
                }
            }
            // Channels are converted per buffer before writing, so the PCM on disk already has the
            // target channel count and only the sample rate may still differ.
            if(channelCount != targetChannelCount) {
                buf = PcmUtils.convertChannels(buf, channelCount, targetChannelCount); // 调整pcm通道数
            }
            // A failed write is only logged; decoding carries on and the listener is not told.
            try {
                pcmOutput.write(buf);
            } catch (IOException e) {
                Logger.error("AudioDecodeResampler", "write pcm data error:" + Log.getStackTraceString(e));
            }
        }

        @Override
        public void onAudioFormatChanged(MediaFormat format) {
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            new StringBuilder().append("audio format changed:mAudioSampleRate=")
                    .append(sampleRate)
                    .append(", mAudioChannelCount=").append(channelCount);
            MetaDataBuilder.getInstance().putMetaData(MetaDataBuilder.getInstance().getTag("key_desc_parent_transcode"), "compose-mf-chg", format.toString());
            // Only the sample rate decides whether a resample pass follows, since the channel
            // count is handled per buffer.
            if (sampleRate != targetSampleRate) {
                needResample = true;
            } else {
                needResample = false;
            }
        }

        @Override
        public void onDecodeFinished(boolean success) {
            new StringBuilder().append("audio decode finished, mResample:").append(needResample);
            // The PCM stream is flushed and closed before the file is renamed or read back for
            // resampling.
            try {
                pcmOutput.flush();
                pcmOutput.close();
            } catch (IOException e) {
                Logger.error("AudioDecodeResampler", Log.getStackTraceString(e));
            }

            if (needResample) {
                AudioDecodeResampler.this.tryResample();
            } else {
                new File(tempPath).renameTo(new File(targetPath));
                if (resampleListener != null) {
                    resampleListener.onFinished();
                }
            }
        }

    };

    /**
     * Reads the temporary PCM and writes the resampled result to the target through a
     * CountOutputStream that drives progress. Any exception reports onError, and the finally block
     * runs on every path, including the early returns, closing both streams and deleting the
     * temporary file.
     */
    private void tryResample() {
        FileInputStream inputStream = null;
        try {
            File pcmFile = new File(tempPath);
            File resampleFile = new File(targetPath);

            inputStream = new FileInputStream(pcmFile);
            final AudioDecodeResampler resampler = this;
            // Expected output size is the input size scaled by the rate ratio, multiplying before
            // dividing in long arithmetic: 441,000 bytes from 44,100 Hz to 48,000 Hz gives
            // 480,000.
            final long fileLength = pcmFile.length() * this.targetSampleRate / this.sampleRate;

            try {
                // The target is deleted and recreated so the resampled bytes start in an empty
                // file; on failure the method returns after logging, with no listener callback.
                resampleFile.delete();
                resampleFile.createNewFile();
            } catch (IOException e) {
                Logger.error("AudioDecodeResampler", "create file [" + resampler.targetPath + "] error:" + Log.getStackTraceString(e));
                return;
            }

            FileOutputStream rawPcmOutput = null;
            try {
                rawPcmOutput = new FileOutputStream(resampleFile);
                countingOutput = new CountOutputStream(rawPcmOutput);
                countingOutput.listener = new CountOutputStream.OnOutputCountListener() {

                    @Override
                    public void onCount(long count) {
                        if (resampleListener != null) {
                            // Second-half progress: 240,000 of an expected 480,000 bytes gives
                            // 0.5, reported as 0.75.
                            double progress = count / (double) fileLength;
                            resampleListener.onProgress((float) (progress / 2.0) + 0.5F);
                        }
                    }
                };
            } catch (FileNotFoundException e) {
                Logger.error("AudioDecodeResampler", "open file [" + resampler.targetPath + "] error:" + Log.getStackTraceString(e));
                return;
            }

            new PcmResampleTask(inputStream, countingOutput, resampler.sampleRate,
                    resampler.targetSampleRate, resampler.targetChannelCount);

            if (resampleListener != null) {
                resampleListener.onFinished();
            }
            completed = true;
        } catch (Exception e) {
            Logger.error("AudioDecodeResampler", Log.getStackTraceString(e));
            if (resampleListener != null) {
                resampleListener.onError();
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (countingOutput != null) {
                try {
                    countingOutput.flush();
                    countingOutput.close();
                } catch (IOException e) {
                }
            }
            // The temporary PCM is deleted whether resampling succeeded or not.
            new File(tempPath).delete();
        }
    }

    /**
     * Progress runs from 0 to 1 across decoding and, when needed, resampling; onError comes only
     * from the resample step.
     */
    public interface OnAudioResampleListener {
        void onError();

        void onFinished();

        void onProgress(float progress);
    }

}
