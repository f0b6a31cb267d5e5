package com.uc.woodpecker.utils;

import com.elrinix.common.util.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩上传前的文件
 */
public final class ZipUtils {

    /**
     * 把 src（文件或目录）压缩为 destZip；目录内的文件以相对路径保存
     */
    public static void zipFile(String src, String destZip) throws IOException {
        File source = new File(src);
        if (!source.exists()) {
            throw new IOException("file not found: " + src);
        }
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(destZip));
            addEntry(zos, source, source.getName());
            zos.finish();
        } finally {
            IoUtils.close(zos);
        }
    }

    private static void addEntry(ZipOutputStream zos, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(zos, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(entryName));
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                zos.write(buf, 0, len);
            }
        } finally {
            IoUtils.close(in);
        }
        zos.closeEntry();
    }
}
