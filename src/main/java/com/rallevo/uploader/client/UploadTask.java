/*
 * Describes one upload of a process's logs for one day and does the file work for it. The
 * constructor upper-cases the process name, formats the day and picks the log directory.
 * TaskRunnable then uses findLogFiles, sortFiles and either mergeFiles or writeMergedFile to build
 * one target file. A wrapper callback forwards events to the caller's weakly held callback and, on
 * the final outcomes, tells the listener the task is done. Two tasks are equal when their process
 * name and day text match.
 */
package com.rallevo.uploader.client;

import com.uc.sdk.ulog.LogInternal;
import com.uc.sdk.ulog.ULogSetup;
import com.rallevo.uploader.callback.ULogUploadCallback;
import com.rallevo.uploader.util.DateUtil;
import com.rallevo.uploader.util.FileInfo;
import com.rallevo.uploader.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class UploadTask {
    /**
     * Told when the task ends with log-not-found, success or upload failure; TaskRemover is one
     * such listener.
     */
    public TaskListener listener;
    final ULogUploadCallback callback;
    /**
     * Held weakly, so events are dropped once the caller's callback has been collected.
     */
    final WeakReference<ULogUploadCallback> callbackRef;
    final String dateText;
    final int logType;
    final String logDir;
    final int mode;
    final UploadManager manager;
    final String processName;
    final Date date;
    /**
     * Files to delete when the run ends: the sources and any intermediate merge parts.
     */
    final List<File> files = new ArrayList<>();

    public interface TaskListener {
        void onTaskFinish(UploadTask task);
    }

    public UploadTask(UploadManager uploadManager, String processName, Date date, WeakReference<ULogUploadCallback> callbackRef) {
        // Both values are fixed here. In TaskRunnable this pair selects whole-file joining, and
        // writeMergedFile would pass them as the range bounds fromTime and toTime.
        this.mode = 0;
        this.logType = 24;
        // Upper-casing makes equals ignore the caller's case, while log names are matched against
        // it case-sensitively: main becomes MAIN, so files must start with MAIN_ followed by the
        // day text.
        this.processName = processName.toUpperCase();
        this.date = date;
        this.callbackRef = callbackRef;
        this.dateText = DateUtil.formatDay(this.date);
        File file = new File(uploadManager.logDirPath);
        // Uses logDirPath only when it exists and is readable; otherwise it uses the ULog cache
        // directory if ULogSetup is ready, else the app files directory plus /ulog.
        this.logDir = (!file.canRead() || !file.exists()) ? ULogSetup.isInitialized() ? ULogSetup.getInstance().cacheDir : uploadManager.context.getFilesDir() + "/ulog" : uploadManager.logDirPath;
        this.manager = uploadManager;
        // Forwards each event to the caller's callback if that callback is still alive.
        // Log-not-found, success and failure also notify the listener, while the before-upload and
        // already-running events leave the task running.
        this.callback = new ULogUploadCallback() {

            @Override
            public final void onBeforeUpload(String processName, String dateText) {
                if (UploadTask.this.callbackRef.get() != null) {
                    UploadTask.this.callbackRef.get().onBeforeUpload(processName, dateText);
                }
            }

            @Override
            public final void onTaskAlreadyRunning(String processName, String dateText) {
                if (UploadTask.this.callbackRef.get() != null) {
                    UploadTask.this.callbackRef.get().onTaskAlreadyRunning(processName, dateText);
                }
            }

            @Override
            public final void onLogFileNotFound(String processName, String dateText) {
                if (UploadTask.this.callbackRef.get() != null) {
                    UploadTask.this.callbackRef.get().onLogFileNotFound(processName, dateText);
                }
                if (UploadTask.this.listener != null) {
                    UploadTask.this.listener.onTaskFinish(UploadTask.this);
                }
            }

            @Override
            public final void onSuccess(File file, String processName, String dateText) {
                if (UploadTask.this.callbackRef.get() != null) {
                    UploadTask.this.callbackRef.get().onSuccess(file, processName, dateText);
                }
                if (UploadTask.this.listener != null) {
                    UploadTask.this.listener.onTaskFinish(UploadTask.this);
                }
            }

            @Override
            public final void onUploadFailed(File file, String processName, String dateText, int errorCode) {
                if (UploadTask.this.callbackRef.get() != null) {
                    UploadTask.this.callbackRef.get().onUploadFailed(file, processName, dateText, errorCode);
                }
                if (UploadTask.this.listener != null) {
                    UploadTask.this.listener.onTaskFinish(UploadTask.this);
                }
            }
        };
    }

    /**
     * Equality is by process name and day text only, so two tasks for MAIN on the same day are
     * equal whatever their callbacks.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UploadTask)) {
            return false;
        }
        UploadTask uploadTask = (UploadTask) obj;
        if (!(this.processName.equals(uploadTask.processName) && this.dateText.equals(uploadTask.dateText))) {
            result = false;
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    /**
     * Returns the files directly in logDir whose names begin with prefix and end in .ulog, in
     * listFiles order. A missing or unlistable directory gives an empty list.
     */
    final List<File> findLogFiles(String prefix) {
        List<File> logFiles = new ArrayList<>();
        File dir = new File(this.logDir);
        if (dir.exists()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    String name = child.getName();
                    if (name.startsWith(prefix) && name.endsWith(".ulog")) {
                        logFiles.add(child);
                    }
                }
            }
        }
        return logFiles;
    }

    /**
     * Writes first and then second into target, and returns whether that worked. A null argument,
     * or two missing files, gives false; if only one file exists, it is renamed to target instead
     * of being copied.
     */
    static boolean mergeFiles(File first, File second, File target) {
        boolean merged = false;
        if (first != null) {
            if (second != null) {
                boolean firstExists = first.exists();
                boolean secondExists = second.exists();
                if (!firstExists && !secondExists) {
                    LogInternal.e("ULog.UploadTask", "merge files, f1 %s and f2 %s is not exist, just return", first.getAbsolutePath(), second.getAbsolutePath());
                } else if (firstExists && !secondExists) {
                    merged = first.renameTo(target);
                } else if (!firstExists && secondExists) {
                    merged = second.renameTo(target);
                } else {
                    FileInputStream firstInput = null;
                    FileInputStream secondInput = null;
                    OutputStream outputStream = null;
                    try {
                        firstInput = new FileInputStream(first);
                        outputStream = new BufferedOutputStream(new FileOutputStream(target));
                        // Both files stream through one 16 KiB buffer, so memory use does not grow
                        // with file size.
                        byte[] buffer = new byte[16384];
                        while (true) {
                            int read = firstInput.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buffer, 0, read);
                        }
                        secondInput = new FileInputStream(second);
                        while (true) {
                            int read = secondInput.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buffer, 0, read);
                        }
                        merged = true;
                    } catch (Throwable e) {
                        LogInternal.printErrStackTrace("ULog.UploadTask", e, "merge error");
                        // The output is closed before the partial target is deleted, so no open
                        // handle remains on it.
                        FileUtils.closeQuietly(outputStream);
                        if (target.exists()) {
                            target.delete();
                        }
                    } finally {
                        FileUtils.closeQuietly(firstInput);
                        FileUtils.closeQuietly(secondInput);
                        FileUtils.closeQuietly(outputStream);
                    }
                }
            }
        }
        return merged;
    }

    /**
     * Sorts log files in place. Names containing an underscore-number-underscore-number .ulog
     * suffix come after all others and are ordered among themselves by the number after the last
     * underscore; the rest are ordered by plain name. For A.ulog, A_1_12.ulog and A_1_2.ulog the
     * order becomes A.ulog, A_1_2.ulog, A_1_12.ulog, since 2 is less than 12 as a number.
     */
    final void sortFiles(List<File> list) {
        if (list != null && !list.isEmpty()) {
            Pattern pattern = Pattern.compile("_\\d{0,9}_\\d{0,9}\\.ulog");
            // Each name's match is computed once before sorting, so the comparator only looks it
            // up.
            final Map<String, Boolean> matchesByName = new HashMap<>();
            for (File file : list) {
                String name = file.getName();
                matchesByName.put(name, pattern.matcher(name).find());
            }
            // Files with a numbered suffix go after the others and are ordered by that number.
            Collections.sort(list, new Comparator<File>() {
                @Override
                public final int compare(File first, File second) {
                    int result;
                    // Null entries sort first.
                    if (first == null && second == null) {
                        return 0;
                    }
                    if (first == null) {
                        return -1;
                    }
                    if (second == null) {
                        return 1;
                    }
                    String name = first.getName();
                    String name2 = second.getName();
                    if (name.equals(name2)) {
                        result = 0;
                    } else {
                        boolean firstMatches = matchesByName.get(name);
                        boolean secondMatches = matchesByName.get(name2);
                        if (firstMatches && secondMatches) {
                            int lastIndexOf = name.lastIndexOf('_');
                            int lastIndexOf2 = name2.lastIndexOf('_');
                            // Subtracting 5 from the length drops the .ulog ending, so for
                            // A_1_12.ulog the text between the last underscore and that ending is
                            // 12.
                            int number = Integer.parseInt(name.substring(lastIndexOf + 1, name.length() - 5));
                            int number2 = Integer.parseInt(name2.substring(lastIndexOf2 + 1, name2.length() - 5));
                            if (number == number2) {
                                result = 0;
                            } else if (number < number2) {
                                result = -1;
                            } else {
                                result = 1;
                            }
                        } else if (firstMatches) {
                            result = 1;
                        } else if (secondMatches) {
                            result = -1;
                        } else {
                            result = name.compareTo(name2);
                        }
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Builds the target at path from selected byte ranges of the sorted files and returns whether
     * it was written. FileUtils.fetchLogRange gets mode and logType as fromTime and toTime, and
     * any file it rejects is skipped. An empty list, or no accepted file, gives false.
     */
    final boolean writeMergedFile(String path, List<File> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        sortFiles(list);
        List<FileInfo> ranges = new ArrayList<>();
        for (File file : list) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.file = file;
            fileInfo.fromTime = this.mode;
            fileInfo.toTime = this.logType;
            if (FileUtils.fetchLogRange(fileInfo)) {
                ranges.add(fileInfo);
            }
        }
        if (ranges.isEmpty()) {
            return false;
        }
        File target = new File(path);
        if (target.exists()) {
            target.delete();
        }
        RandomAccessFile input = null;
        OutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(target));
            byte[] buffer = new byte[16384];
            for (FileInfo fileInfo : ranges) {
                try {
                    // Copy only the selected range of each log file.
                    input = new RandomAccessFile(fileInfo.file, "r");
                    // Copies exactly endTime minus beginTime bytes, starting at beginTime. For
                    // 20000 bytes, the first read writes 16384; the second pushes the total to
                    // 32768, so only 3616 bytes are written before stopping.
                    input.seek(fileInfo.beginTime);
                    long length = fileInfo.endTime - fileInfo.beginTime;
                    long total = 0L;
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        total += read;
                        if (total > length) {
                            output.write(buffer, 0, read - (int) (total - length));
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                } finally {
                    FileUtils.closeQuietly(input);
                }
            }
            return true;
        } catch (Throwable e) {
            LogInternal.printErrStackTrace("ULog.UploadTask", e, "merge error");
            // On any failure the stream is closed and the partial target deleted, so the caller
            // does not find a half-written file.
            FileUtils.closeQuietly(output);
            if (target.exists()) {
                target.delete();
            }
            return false;
        } finally {
            FileUtils.closeQuietly(input);
            FileUtils.closeQuietly(output);
        }
    }
}
