/*
 * Saves screenshots as low-quality JPEG files in a fixed directory under the app data directory,
 * and checks whether external storage is mounted. Callers can build a name prefix with
 * getTimestampName and pass it to saveBitmapToFile, which appends "ScreenShot.jpg" to it.
 */
package com.uc.woodpecker.view;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.uc.woodpecker.ResourceIds;
import com.uc.woodpecker.utils.ContextManager;
import com.uc.woodpecker.utils.DateFormats;
import com.uc.woodpecker.utils.ErrorReporter;
import com.uc.woodpecker.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * 用于保存截屏
 *
 */
public final class ScreenshotSaver {
    /**
     * Computed once at class load, so a later change to the data directory is not picked up.
     */
    private static final String saveDirectory = FileUtils.getDataDir() + "CatchBugsBird";
    private static final String fileSeparator = File.separator;

    public static String getTimestampName() {
        final Calendar calendar = Calendar.getInstance();
        final Date time = new Date();
        calendar.setTime(time);
        // The trailing underscore lets the prefix join directly onto the suffix, giving names of
        // the form yyyy_MM_dd_HH_mm_ss_ScreenShot.jpg.
        return DateFormats.getFormat("yyyy_MM_dd_HH_mm_ss_").format(calendar.getTime());
    }

    /**
     * @return the path of the screenshot file; empty if the path could not be built.
     */
    public static String saveBitmapToFile(Bitmap imageBitmap, String fileName) {
        File file = null;
        String path = "";
        try {
            FileUtils.ensureDirectory(saveDirectory);
            // path is assigned before the file is opened, so a failure while writing still returns
            // the path although the file may be empty or partial; only a failure in
            // ensureDirectory returns the empty string.
            path = saveDirectory + fileSeparator + fileName + "ScreenShot.jpg";
            file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);
            // Quality 30 out of 100 keeps files small at the cost of visible compression.
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            fos.flush();
            fos.close();

        } catch (Throwable e) {
            Log.w("ScreenshotSaver", "SaveBitmapToFile Exception:");
            ErrorReporter.reportThrowable(e);
        }
        return path;
    }

    /**
     * 检测手机上的sd卡是否存在
     */
    public static boolean checkSdcardAvailable() {
        // When storage is not mounted, a short toast is shown if a context exists, any exception
        // from showing it is ignored, and false is returned.
        if (FileUtils.isExternalStorageMounted() == false) {
            try {
                if (ContextManager.getAppContext() != null) {
                    Toast.makeText(ContextManager.getAppContext(), ResourceIds.StringRes.pecker_sdcard_hint,
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
            return false;
        }
        return true;
    }
}
