/*
 * Wraps an output stream and counts the bytes passed through each write, reporting the running
 * total to an optional listener after the wrapped write returns. When the wrapped stream is null,
 * every write, flush and close does nothing and nothing is counted.
 */
package com.garbeto.media.shortvideo.transcode;

import java.io.IOException;
import java.io.OutputStream;

public final class CountOutputStream extends OutputStream {
    private long count;

    private OutputStream stream;

    public interface OnOutputCountListener {
        public void onCount(long count);
    }

    public CountOutputStream(OutputStream os) {
        stream = os;
    }

    OnOutputCountListener listener;

    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
        }
    }

    @Override
    public void flush() throws IOException {
        if (stream != null) {
            stream.flush();
        }
    }

    @Override
    public void write(int oneByte) throws IOException {
        if (stream != null) {
            // The count is raised before the wrapped write, so a write that throws still leaves
            // its bytes counted and skips the listener call.
            count++;
            stream.write(oneByte);
            if(listener != null) listener.onCount(count);
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        if (stream != null) {
            count += buffer.length;
            stream.write(buffer);
            if(listener != null) listener.onCount(count);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (stream != null) {
            count += length;
            stream.write(buffer, offset, length);
            if(listener != null) listener.onCount(count);
        }
    }
}
