package com.garbeto.media.mp4meta;

import org.mp4parser.Box;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.ChunkOffsetBox;
import org.mp4parser.boxes.iso14496.part12.FreeBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

/**
 * Helpers for rewriting an MP4 with a changed moov box: find free space inside moov, shift chunk
 * offsets when moov grows ahead of mdat, and copy the untouched byte ranges of the file.
 */
public final class Mp4MetaInserter {

    /**
     * ByteArrayOutputStream whose backing array can be read without a copy; the valid bytes are
     * the first size() of getBuffer().
     */
    public static final class BufferOutputStream extends ByteArrayOutputStream {
        public byte[] getBuffer() {
            return buf;
        }
    }

    public Mp4MetaInserter() {
    }

    /**
     * The first free box anywhere inside moov, or null.
     */
    public FreeBox findFreeBox(MovieBox moov) {
        List<FreeBox> boxes = moov.getBoxes(FreeBox.class, true);
        return boxes.isEmpty() ? null : boxes.get(0);
    }

    /**
     * True when mdat comes after moov, so that a change of moov's size moves the media data and
     * the chunk offsets have to follow.
     */
    public static boolean needsOffsetCorrection(IsoFile isoFile) {
        boolean moovSeen = false;
        for (Box box : isoFile.getBoxes()) {
            String type = box.getType();
            if ("moov".equals(type)) {
                moovSeen = true;
            } else if ("mdat".equals(type)) {
                return moovSeen;
            }
        }
        return false;
    }

    /**
     * Adds delta to every entry of every stco and co64 box in moov.
     */
    public static void correctChunkOffsets(MovieBox moov, long delta) {
        List<ChunkOffsetBox> boxes = moov.getBoxes(ChunkOffsetBox.class, true);
        for (ChunkOffsetBox box : boxes) {
            long[] offsets = box.getChunkOffsets();
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] += delta;
            }
            box.setChunkOffsets(offsets);
        }
    }

    /**
     * Writes the first length bytes of in to a new file out, replacing any old one.
     */
    public static void copyHead(File in, String out, long length) throws IOException {
        File outFile = new File(out);
        if (outFile.exists() && !outFile.delete()) {
            throw new IOException("cannot replace " + out);
        }
        copyRange(in, out, 0, 0, length);
    }

    /**
     * Writes the remaining bytes of data into out at offset.
     */
    public static void writeAt(String out, long offset, ByteBuffer data) throws IOException {
        RandomAccessFile file = new RandomAccessFile(out, "rw");
        try {
            FileChannel channel = file.getChannel();
            long position = offset;
            while (data.hasRemaining()) {
                position += channel.write(data, position);
            }
        } finally {
            file.close();
        }
    }

    /**
     * Copies length bytes of in, from srcOffset, into out at dstOffset.
     */
    public static void copyRange(File in, String out, long dstOffset, long srcOffset, long length) throws IOException {
        FileInputStream input = new FileInputStream(in);
        RandomAccessFile output = new RandomAccessFile(out, "rw");
        try {
            FileChannel source = input.getChannel();
            FileChannel target = output.getChannel();
            long done = 0;
            while (done < length) {
                long n = source.transferTo(srcOffset + done, length - done, target.position(dstOffset + done));
                if (n <= 0) {
                    throw new IOException("unexpected end of " + in);
                }
                done += n;
            }
        } finally {
            input.close();
            output.close();
        }
    }
}
