/*
 * Extracts a channel string from the installed APK's ZIP archive comment. getApkChannel reads up
 * to the last 8192 bytes of the file named by sourceDir. findZipComment scans that tail backwards
 * for the end-of-central-directory signature and returns the comment after it. Any failure yields
 * null.
 */
package com.alvoro.attr.sdk.tracker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.alvoro.attr.sdk.log.AttrLog;

import java.io.File;
import java.io.FileInputStream;

public final class ApkChannelReader {
    /**
     * The four-byte end-of-central-directory signature searched for in the tail.
     */
    private static final byte[] eocd;

    public static String getApkChannel(Context context) {
        String channel = null;
        try {
            if (context != null) {
                ApplicationInfo appInfo = context.getApplicationInfo();
                String sourceDir = null;
                if (appInfo != null) {
                    sourceDir = appInfo.sourceDir;
                }

                if (!TextUtils.isEmpty(sourceDir)) {
                    AttrLog.logMessage("the getPackageCodePath filename=" + sourceDir);
                    File file = new File(sourceDir);
                    if (file.exists() && file.canRead()) {
                        int fileLength = (int) file.length();
                        FileInputStream stream = new FileInputStream(file);
                        // For a 20000-byte APK the buffer is 8192 bytes and the skip is 11808; for
                        // a 5000-byte file the buffer is 5000 bytes and the skip is 0.
                        byte[] tail = new byte[Math.min(fileLength, 8192)];
                        // When the whole file fits in 8192 bytes the skip is 0, so this test fails
                        // and no channel is read.
                        if (stream.skip(fileLength - tail.length) > 0L) {
                            // One read may return fewer bytes than the buffer holds; only the
                            // bytes read are searched.
                            int read = stream.read(tail);
                            if (read > 0) {
                                channel = findZipComment(tail, read);
                            }
                        }

                        stream.close();
                    }
                }
            }
        } catch (Exception e) {
            AttrLog.logError("AttrTracker-1.1.2.8", "", e);
        }

        return channel;
    }

    private static String findZipComment(byte[] buffer, int bufferLength) {
        int tailStart = Math.min(buffer.length, bufferLength);

        // End of Central Directory Record 只会在ZIP文件尾部，最小的也有22 byte的长度
        // search from this position.
        for (int eocdIndex = tailStart - eocd.length - 22; eocdIndex >= 0; eocdIndex--) {
            // Scanning backwards returns the signature nearest the end of the file.
            boolean match = true;
            for (int i = 0; i < eocd.length; i++) {
                if (buffer[eocdIndex + i] != eocd[i]) {
                    match = false;
                    break;
                }
            }

            //找到开头了
            if (match) {
                // The comment length is the little-endian 16-bit value at offset 20 of the record;
                // for example, bytes 16 and 0 give 16.
                int commentSize = (buffer[eocdIndex + 20] & 0xFF) + (buffer[eocdIndex + 21] & 0xFF) * 256;
                // Bytes actually present after the fixed 22-byte record; a record at index 8000 in
                // an 8192-byte tail leaves 170.
                int realCommentLen = tailStart - eocdIndex - 22;
                if (commentSize != realCommentLen) {
                    AttrLog.logWarning("AttrTracker-1.1.2.8", "ZIP comment siz mismatch", new Object[0]);
                }
                try {
                    // Taking the smaller of the declared and available lengths keeps the read
                    // inside the buffer; decoding uses the platform default charset.
                    String comment = new String(buffer, eocdIndex + 22, Math.min(commentSize, realCommentLen));
                    return comment;
                } catch (UnsupportedOperationException e) {
                    AttrLog.logError("AttrTracker-1.1.2.8", "", e);
                    return null;
                }
            }

        }
        return null;
    }

    public ApkChannelReader() {
    }

    static {
        eocd = new byte[]{80, 75, 5, 6};
    }
}
