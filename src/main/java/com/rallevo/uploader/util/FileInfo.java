/*
 * Mutable holder for a log file, its requested and resolved time ranges.
 */
package com.rallevo.uploader.util;

import java.io.File;

public final class FileInfo {
    public File file;
    public long beginTime;
    public long endTime;
    public int fromTime;
    public int toTime;
}
