/*
 * Computes the MD5 of a byte range of a file and returns it as uppercase hex, reading through a
 * 10240-byte buffer. Any failure, such as a missing file or unknown algorithm, yields null rather
 * than an exception.
 */
package com.elrinix.biubiu.base.upload.proto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public final class Md5Util {
    static final char[] HEX_CHARS =
            {
                    '0',
                    '1',
                    '2',
                    '3',
                    '4',
                    '5',
                    '6',
                    '7',
                    '8',
                    '9',
                    'A',
                    'B',
                    'C',
                    'D',
                    'E',
                    'F'
            };

    /**
     * Hashes at most length bytes, starting offset bytes into the file; if the file ends first,
     * the digest covers only what was read. Example: length 25000 reads 10240, then 10240, then
     * readMax shrinks to 4520 for the final read.
     */
    public static String computeFileMd5(File file, long offset, long length) {
        String md5 = null;
        FileInputStream fis = null;
        try {
            MessageDigest dg = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            fis.skip(offset);
            byte buf[] = new byte[10240];
            int len;
            int readMax = buf.length;
            if (readMax > length) {
                readMax = (int) length;
            }
            while (((len = fis.read(buf, 0, readMax)) != -1)) {
                dg.update(buf, 0, len);
                length -= len;
                // With length 0, readMax is 0 and the read returns 0, so this break ends the loop
                // at once and the digest of empty input is returned.
                if (length <= 0) {
                    break;
                } else if (length < readMax) {
                    readMax = (int) length;
                }
            }
            md5 = toHexString(dg.digest());
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                }
            }
        }
        return md5;
    }

    /**
     * Emits two hex digits per byte, high nibble first; the & 0xF mask drops sign extension, so
     * byte 0xAB (-85) gives 'A' then 'B', and a 16-byte digest gives 32 characters.
     */
    private static String toHexString(byte[] data) {
        StringBuilder r = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; ++i) {
            r.append(HEX_CHARS[data[i] >> 4 & 0xF]);
            r.append(HEX_CHARS[data[i] & 0xF]);
        }
        return r.toString();
    }
}
