/*
 * Reports and removes the image loader's disk cache folder. getCacheSize adds up file lengths
 * recursively and turns the total into a short label. deleteFolder removes the tree depth-first.
 */
package com.elrinix.biubiu.base.image;

import android.content.Context;

import com.elrinix.xlib.image.ImageManager;

import java.io.File;
import java.math.BigDecimal;

public final class CacheManager
{
    public final String getCacheSize(final Context context) {
        String size;
        try {
            // Worked example: 5,242,880 bytes gives 5120 KB, which gives 5.0 MB and the label
            // "5.00M". Under 1024 bytes gives "0M". From 1 KB up to 1 MB gives "< 1M". 1024 MB or
            // more gives "> 1000M".
            final double sizeKb = this.getFolderSize(new File(ImageManager.getCacheFilePath(context))) / 1024.0;
            if (sizeKb < 1.0) {
                size = "0M";
            }
            else {
                final double sizeMb = sizeKb / 1024.0;
                if (sizeMb < 1.0) {
                    size = "< 1M";
                }
                else if (sizeMb / 1024.0 < 1.0) {
                    // Building the BigDecimal from Double.toString rounds the printed decimal,
                    // half up, to two places. For example, 12.345 becomes "12.35".
                    size = new BigDecimal(Double.toString(sizeMb)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
                }
                else {
                    size = "> 1000M";
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            size = "0M";
        }
        return size;
    }

    private long getFolderSize(final File file) {
        long size = 0L;
        try {
            // listFiles returns null for a path that is not a directory or that cannot be read.
            // The resulting exception is caught and whatever size was summed so far is returned.
            final File[] listFiles = file.listFiles();
            final int length = listFiles.length;
            int index = 0;
            while (true) {
                if (index < length) {
                    final File child = listFiles[index];
                    if (child.isDirectory()) {
                        size += this.getFolderSize(child);
                    }
                    else {
                        size += child.length();
                    }
                    ++index;
                }
                else {
                    return size;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return size;
        }
    }

    /**
     * Children are deleted first because File.delete fails on a directory that is not empty.
     */
    final void deleteFolder(final String path) {
        if (path == null) {
            return;
        }
        try {
            final File file = new File(path);
            if (file.isDirectory()) {
                final File[] listFiles = file.listFiles();
                for (int length = listFiles.length, i = 0; i < length; ++i) {
                    this.deleteFolder(listFiles[i].getAbsolutePath());
                }
            }
            if (!file.isDirectory()) {
                file.delete();
                return;
            }
            // A directory is removed only if all its children are gone. If any child failed to
            // delete, the directory stays and no error is reported.
            if (file.listFiles().length == 0) {
                file.delete();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
