/*
 * JSON shape of the upload reply. UploadImageAction treats it as success only when code is 0 and
 * data is non-null. Sizes arrive as strings.
 */
package com.elrinix.biubiu.features.me.edit.upload;

import com.elrinix.biubiu.request.core.INoneProguard;

public class UploadImageBean implements INoneProguard {
    /**
     * 0表示成功
     */
    public int code;
    public String message;
    public Data data;

    public static class Data implements INoneProguard {
        public String src;
        public String src_width;
        public String src_height;
        public String thumb_url;
        public String thumb_width;
        public String thumb_height;
        public String id;
        public String phash;
    }

}
