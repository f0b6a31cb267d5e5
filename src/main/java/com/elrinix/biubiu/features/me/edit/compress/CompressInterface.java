package com.elrinix.biubiu.features.me.edit.compress;

public interface CompressInterface {
    /**
     * ImageCompressor reports its outcome through CompressListener callbacks, not a return value.
     */
    void compress();

    /**
     * 压缩监听
     */
    interface CompressListener {
        /**
         * 成功监听
         *
         * @param imagePath 图片位置
         */
        void onCompressSuccess(String imagePath);

        /**
         * 失败监听
         *
         * @param imagePath 图片位置
         * @param error     错误信息
         */
        void onCompressError(String imagePath, String error);
    }

}
