package com.garbeto.media.shortvideo.transcode.math;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Converts interleaved 16-bit PCM (native byte order) from srcRate to dstRate with a windowed-sinc
 * filter, Kaiser window, 16 zero crossings a side. The cut-off follows the lower of the two rates,
 * so downsampling does not alias. The constructor does the whole conversion; it reads pcmIn to its
 * end and writes to out, closing neither.
 */
public final class PcmResampleTask {
    private static final int ZERO_CROSSINGS = 16;
    /**
     * Table steps per zero crossing; the kernel is interpolated linearly between them.
     */
    private static final int PHASES = 256;
    private static final double BETA = 8.0;
    private static final int CHUNK_FRAMES = 4096;

    private final int channels;
    private final ByteOrder order = ByteOrder.nativeOrder();
    /**
     * kernel[i] is the filter at distance i / PHASES (in zero crossings), cut-off excluded.
     */
    private final float[] kernel;

    public PcmResampleTask(InputStream pcmIn, OutputStream out, int srcRate, int dstRate, int channels) throws IOException {
        this.channels = Math.max(1, channels);
        this.kernel = buildKernel();
        if (srcRate == dstRate || srcRate <= 0 || dstRate <= 0) {
            copy(pcmIn, out);
        } else {
            resample(pcmIn, out, srcRate, dstRate);
        }
        out.flush();
    }

    private static float[] buildKernel() {
        int size = ZERO_CROSSINGS * PHASES + 1;
        float[] table = new float[size + 1];
        double i0Beta = Approximation.approximate(BETA);
        for (int i = 0; i < size; i++) {
            double d = (double) i / PHASES;
            double sinc = i == 0 ? 1.0 : Math.sin(Math.PI * d) / (Math.PI * d);
            double u = d / ZERO_CROSSINGS;
            double window = Approximation.approximate(BETA * Math.sqrt(Math.max(0.0, 1.0 - u * u))) / i0Beta;
            table[i] = (float) (sinc * window);
        }
        // One extra zero so interpolation at the last step stays in bounds.
        table[size] = 0f;
        return table;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private float kernelAt(double distance) {
        double position = Math.abs(distance) * PHASES;
        int index = (int) position;
        if (index >= ZERO_CROSSINGS * PHASES) {
            return 0f;
        }
        float fraction = (float) (position - index);
        return kernel[index] + (kernel[index + 1] - kernel[index]) * fraction;
    }

    private void resample(InputStream in, OutputStream out, int srcRate, int dstRate) throws IOException {
        // Cut-off relative to the source Nyquist frequency.
        double cutoff = Math.min(1.0, (double) dstRate / srcRate);
        double halfWidth = ZERO_CROSSINGS / cutoff;
        int frameBytes = 2 * channels;

        float[][] samples = new float[channels][CHUNK_FRAMES * 4];
        long bufferStart = 0;
        int bufferLength = 0;
        boolean endOfInput = false;
        byte[] readBuffer = new byte[CHUNK_FRAMES * frameBytes];
        int pendingBytes = 0;

        ByteBuffer outBuffer = ByteBuffer.allocate(CHUNK_FRAMES * frameBytes).order(order);
        long outIndex = 0;
        while (true) {
            double center = (double) outIndex * srcRate / dstRate;
            long last = (long) Math.floor(center + halfWidth);
            // Read until the window of this output frame is in the buffer, or the input ends.
            while (!endOfInput && last >= bufferStart + bufferLength) {
                int read = in.read(readBuffer, pendingBytes, readBuffer.length - pendingBytes);
                if (read == -1) {
                    endOfInput = true;
                    break;
                }
                pendingBytes += read;
                int frames = pendingBytes / frameBytes;
                if (bufferLength + frames > samples[0].length) {
                    // Drop what no later output frame can reach, then grow if still short.
                    long first = (long) Math.ceil(center - halfWidth);
                    int drop = (int) Math.max(0, Math.min(bufferLength, first - bufferStart));
                    for (int c = 0; c < channels; c++) {
                        System.arraycopy(samples[c], drop, samples[c], 0, bufferLength - drop);
                    }
                    bufferStart += drop;
                    bufferLength -= drop;
                    if (bufferLength + frames > samples[0].length) {
                        int capacity = Math.max(samples[0].length * 2, bufferLength + frames);
                        for (int c = 0; c < channels; c++) {
                            float[] grown = new float[capacity];
                            System.arraycopy(samples[c], 0, grown, 0, bufferLength);
                            samples[c] = grown;
                        }
                    }
                }
                ByteBuffer pcm = ByteBuffer.wrap(readBuffer, 0, frames * frameBytes).order(order);
                for (int f = 0; f < frames; f++) {
                    for (int c = 0; c < channels; c++) {
                        samples[c][bufferLength + f] = pcm.getShort();
                    }
                }
                bufferLength += frames;
                int rest = pendingBytes - frames * frameBytes;
                System.arraycopy(readBuffer, frames * frameBytes, readBuffer, 0, rest);
                pendingBytes = rest;
            }
            long totalFrames = bufferStart + bufferLength;
            if (endOfInput && center >= totalFrames) {
                break;
            }
            long first = Math.max(bufferStart, (long) Math.ceil(center - halfWidth));
            long end = Math.min(totalFrames - 1, last);
            for (int c = 0; c < channels; c++) {
                float[] channel = samples[c];
                double sum = 0;
                for (long k = first; k <= end; k++) {
                    sum += channel[(int) (k - bufferStart)] * kernelAt((center - k) * cutoff);
                }
                int value = (int) Math.round(sum * cutoff);
                outBuffer.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value)));
            }
            if (!outBuffer.hasRemaining()) {
                out.write(outBuffer.array(), 0, outBuffer.position());
                outBuffer.clear();
            }
            outIndex++;
        }
        if (outBuffer.position() > 0) {
            out.write(outBuffer.array(), 0, outBuffer.position());
        }
    }
}
