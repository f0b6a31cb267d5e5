/*
 * Pairs a byte buffer with the BufferInfo giving its region, time and flags.
 */
package com.garbeto.media.shortvideo.sample;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public final class EncodedSample {

    public ByteBuffer buffer;
    public MediaCodec.BufferInfo info;
}
