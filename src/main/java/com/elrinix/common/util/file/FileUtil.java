package com.elrinix.common.util.file;

import com.elrinix.common.util.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 *
 */
public final class FileUtil {

    /**
     * Creates the parent directories and an empty file if it does not exist yet. The File is
     * returned even when creation failed.
     */
    public static File createFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception ignored) {
        }
        return file;
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Like delete, but never throws.
     */
    public static void deleteQuietly(File file) {
        try {
            delete(file);
        } catch (Exception ignored) {
        }
    }

    /**
     * The file at path when nothing exists there yet, else the first free "name(1).ext",
     * "name(2).ext", ... in the same directory.
     */
    public static File ensureUnique(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return file;
        }
        String name = file.getName();
        String ext = getExtension(name);
        String base = ext.length() == 0 ? name : name.substring(0, name.length() - ext.length() - 1);
        String suffix = ext.length() == 0 ? "" : "." + ext;
        for (int i = 1; ; i++) {
            File candidate = new File(file.getParentFile(), base + "(" + i + ")" + suffix);
            if (!candidate.exists()) {
                return candidate;
            }
        }
    }

    /**
     * The part after the last '.' of the file name, without the dot; "" when there is none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        int dot = path.lastIndexOf('.');
        return dot > slash && dot < path.length() - 1 ? path.substring(dot + 1) : "";
    }

    /**
     * Renames src to dest, or copies it and deletes src when a rename is not possible (e.g. across
     * storage volumes).
     */
    public static boolean moveFile(File src, String dest) {
        if (src == null || dest == null || !src.exists()) {
            return false;
        }
        File destFile = new File(dest);
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (src.renameTo(destFile)) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            IoUtils.close(out);
            destFile.delete();
            return false;
        } finally {
            IoUtils.close(in);
            IoUtils.close(out);
        }
        return src.delete();
    }

    /**
     * The whole file; null when it is missing or cannot be read.
     */
    public static byte[] readBytes(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int count;
            while (offset < data.length && (count = in.read(data, offset, data.length - offset)) != -1) {
                offset += count;
            }
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.close(in);
        }
    }

    public static byte[] read(String path) {
        return readBytes(path);
    }

    /**
     * Writes the first len bytes over the file, creating its directories.
     */
    public static boolean writeBytes(File file, byte[] data, int len) {
        if (file == null || data == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data, 0, len);
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.close(out);
        }
    }

    /**
     * Writes the data to dir/name; dir may end with a separator or not.
     */
    public static boolean write(String dir, String name, byte[] data) {
        if (dir == null || name == null || data == null) {
            return false;
        }
        return writeBytes(new File(dir, name), data, data.length);
    }
}
