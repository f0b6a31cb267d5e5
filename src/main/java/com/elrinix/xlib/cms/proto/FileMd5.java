/*
 * Computes the MD5 of a whole file and returns it as uppercase hex, or null if opening or reading
 * fails.
 */
package com.elrinix.xlib.cms.proto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 类 FileMd5.java 是计算文件md5的工具类<br>
 */
final class FileMd5 {

    public static String hexDigest(File file) {
        return computeDigest(file, file.length());
    }

    private static String computeDigest(File file, long length) {
        FileInputStream in = null;
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            in.skip(0);

            // 创建数据缓存区（10k大小）
            int read;
            int bufferSize = 10240;
            // The buffer never exceeds the file size. An empty file gets a zero-length buffer, the
            // first read returns 0, the loop breaks at once, and the MD5 of empty input is
            // returned.
            if (bufferSize > length) {
                bufferSize = (int) length;
            }
            byte[] buffer = new byte[bufferSize];

            // 循环读取文件内容
            while ((read = in.read(buffer, 0, bufferSize)) != -1) {
                digest.update(buffer, 0, read);
                length -= read;
                if (length <= 0) {
                    break;
                }
                // Reads shrink to what remains: a 25000-byte file is read as 10240, 10240, then
                // 4520 bytes.
                if (length < bufferSize) {
                    bufferSize = (int) length;
                }
            }

            // 生成个md5摘要
            md5 = toHex(digest.digest());
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        // Exceptions are swallowed, so null here means failure; ImagePackDownloader then treats
        // that as a checksum mismatch.
        return md5;
    }

    static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The shift sign-extends, but the mask keeps four bits, so byte -1 (0xFF) becomes
            // "FF".
            builder.append(HEX_CHARS[(bytes[i] >> 4) & 0x0f]);
            builder.append(HEX_CHARS[bytes[i] & 0x0f]);
        }
        return builder.toString();
    }
}
