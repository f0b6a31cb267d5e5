package com.elrinix.common.util.net.mime;

import android.webkit.MimeTypeMap;

/**
 * MIME类型工具
 *
 */
public final class MimeUtil {

    /**
     * True when the file extension (without the dot, any case) maps to a known MIME type.
     */
    public static boolean isValid(String ext) {
        if (ext == null || ext.length() == 0) {
            return false;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase()) != null;
    }
}
