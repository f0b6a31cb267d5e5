/*
 * Computes MD5 hex strings over a whole file or over a byte range of it. Both entry points end in
 * md5Range, which memory-maps the range and feeds it to one shared MessageDigest, then toHex turns
 * the 16-byte digest into 32 lowercase hex characters. Invalid input, a missing file or an
 * unavailable MD5 algorithm give null instead of a hash.
 */
package com.lanreza.rainbow.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Utils
{

    /**
     * Shared by every call; it stays null if the platform has no MD5, and md5Range then returns
     * null.
     */
    protected static MessageDigest digest = null;
    static
    {
        try
        {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            LogUtils.error("MD5Utils", "md5 error" + e.getMessage());
        }
    }


    public static String md5(File file) throws IOException
    {
        if (!file.exists())
        {
            return null;
        }

        // An empty file has length 0, which md5Range rejects, so it yields null rather than the
        // hash of no bytes.
        return md5Range(file, 0, file.length());
    }


    public static String md5Range(File file, long start, long size) throws IOException
    {
        // A negative start or a size of zero or less returns null before the file is opened.
        if (file == null || !file.exists() || start < 0 || size <= 0)
        {
            return null;
        }

        String result = null;
        FileInputStream fis = null;
        FileChannel ch = null;
        try
        {
            fis = new FileInputStream(file);
            ch = fis.getChannel();
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, start, size);
            if (digest != null)
            {
                // The digest holds state between update() and digest(), so concurrent callers are
                // serialized; digest() also resets it for the next call.
                synchronized (digest)
                {
                    digest.update(byteBuffer);
                    byte[] bytes = digest.digest();
                    result = toHex(bytes, (bytes == null) ? 0 : bytes.length);
                }
            }

        }
        finally
        {
            // The channel and the stream are closed even when mapping or hashing throws; the
            // exception still reaches the caller.
            if (ch != null)
            {
                ch.close();
            }
            if (fis != null) {
                fis.close();
            }
        }

        return result;
    }


    private static String toHex(byte[] array, int length)
    {
        String result = null;
        if (array == null || length < 0)
        {
            return result;
        }
        StringBuilder sb = new StringBuilder(length * 2);

        for (int i = 0, end = 0 + length; i < end; i++)
        {
            // Masking with 0xFF drops sign extension: byte -1 becomes 255, which is "ff", and 0x0A
            // becomes "a", which is then padded to "0a".
            String s = Integer.toHexString(array[i] & 0xFF);
            if (s.length() == 1)
            {
                sb.append("0");
            }
            sb.append(s);
        }

        result = sb.toString();
        return result;
    }
}
