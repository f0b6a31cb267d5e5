/*
 * Holds the image compression settings, created only through Builder, whose applyDefaults turns
 * both steps on and lowers maxFileSize from 1,048,576 to 204,800 bytes.
 */
package com.elrinix.biubiu.features.me.edit.compress;

import java.io.Serializable;

//压缩配置
public class CompressConfig implements Serializable {
    int maxWidth = 1000; //采样时允许的最大边长像素
    public int maxFileSize = 1024 * 1024; //压缩质量大小Byte
    boolean compressEnabled = true; //是否先按尺寸采样
    boolean sampleEnabled = true; //采样后是否继续压缩

    private CompressConfig() {}

    /**
     * 建造者
     */
    public static final class Builder {
        /**
         * Builder changes this instance in place, so callers read the result from this field after
         * calling applyDefaults.
         */
        public CompressConfig config = new CompressConfig();

        public final Builder applyDefaults() {
            this.config.compressEnabled = true;
            this.config.sampleEnabled = true;
            this.config.maxFileSize = 200 * 1024;
            return this;
        }
    }
}
