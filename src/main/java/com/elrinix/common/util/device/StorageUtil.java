/*
 * Resolves the app's external files directory path, taking the platform's answer first and
 * building the usual path by hand when that is not available.
 */
package com.elrinix.common.util.device;

import android.os.Environment;

import com.elrinix.common.util.os.AppContext;
import com.elrinix.common.util.text.StringUtil;

import java.io.File;

/**
 * 读写文件系统相关的工具方法
 *
 */
public final class StorageUtil {

    /**
     * 获取应用外部文件目录的路径，末尾不带File.separator<br>
     * 无法获取时按外部存储目录拼出 Android/data/包名/files
     */
    public static String getExternalFilesDirPath() {
        String result;

        // getExternalFilesDir can return null, for example when external storage is not mounted,
        // and that leads to the hand-built path below.
        File dir = AppContext.getContext().getExternalFilesDir(null);
        if (dir != null) {
            result = dir.getAbsolutePath();
        } else {
            result = Environment.getExternalStorageDirectory() + File.separator + "Android"
                + File.separator + "data" + File.separator + AppContext.getContext().getPackageName()
                + File.separator + "files";
            if (!StringUtil.isBlank(null)) {
                result += File.separator + (String) null;
            }
        }

        return result;
    }
}
