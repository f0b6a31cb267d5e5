/*
 * Extracts a zip file into a directory, entry by entry, keeping every written path under that
 * directory.
 */
package com.elrinix.xlib.cms.proto;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压缩
 */
final class ZipExtractor {

    private static boolean isInside(File file1, File file2) {
        boolean inside = false;

        try {
            // Canonical paths resolve symlinks and .. segments; any IOException leaves the result
            // false.
            String canon1 = file1.getCanonicalPath();
            String canon2 = file2.getCanonicalPath();
            // The trailing slash stops prefix matches on sibling names: with outdir /data/x, a
            // file /data/xy/a is not inside. The outdir itself also fails, since /data/x lacks the
            // slash.
            String canonEx = canon2.endsWith("/") ? canon2 : canon2 + "/";
            inside = canon1.startsWith(canonEx);
        } catch (IOException e) {
        }

        return inside;
    }

    // 把输入流拷贝到输出流
    private static int copyStream(InputStream input, OutputStream output) throws IOException {
        // Counts in a long so the total can exceed int range; the result is -1 when it does, and
        // unzip ignores it.
        long size = 0L;
        byte[] buffer = new byte[4096];

        int read;
        while (true) {
            // On a ZipInputStream, read returns -1 at the end of the current entry, so only that
            // entry's bytes are copied.
            read = input.read(buffer);
            if (-1 == read) {
                break;
            }

            output.write(buffer, 0, read);
            size += read;
        }
        output.flush();

        // maximum.. just to cap
        return size <= Integer.MAX_VALUE ? (int) size : -1;
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
        }
    }

    // file 是要解压缩的文件路径
    // outdir 是解压缩后写入到的目录
    public static void unzip(String file, String outdir) throws IOException {
        // 解压缩的 zis
        ZipInputStream zipStream = null;

        try {
            zipStream = new ZipInputStream(new FileInputStream(file));
            ZipEntry z;
            while ((z = zipStream.getNextEntry()) != null) {
                // getName 返回 entry 的名称
                // 跳过 ../../../ 这样的路径
                String name = z.getName();
                // Unlike this continue, a failed isInside check below breaks out of the loop,
                // leaving entries already written on disk.
                if (name.contains("../")) {
                    continue;
                }

                File f = new File(outdir, name);
                // An entry such as "./" resolves to outdir itself and also ends extraction here.
                if (!ZipExtractor.isInside(f, new File(outdir))) {
                    // 诡异的地址，不存在于 outdir 里
                    break;
                }

                // z.isDirectory 表示当前的 z 是一个文件夹
                if (z.isDirectory()) {
                    File newFile = new File(outdir, name);
                    newFile.mkdirs();
                } else {
                    // 创建父文件夹，保证父文件夹存在
                    File parentDir = f.getParentFile();
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }

                    // 把当前 z 对应的内容写入文件中
                    FileOutputStream out = null;

                    try {
                        //noinspection IOResourceOpenedButNotSafelyClosed
                        out = new FileOutputStream(f);
                        copyStream(zipStream, out);
                    } finally {
                        // Only the file stream is closed; the zip stream stays open for the next
                        // entry.
                        ZipExtractor.closeQuietly(out);
                    }
                }
            }
        } finally {
            ZipExtractor.closeQuietly(zipStream);
        }

    }

}
