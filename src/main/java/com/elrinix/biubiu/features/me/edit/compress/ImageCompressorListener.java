/*
 * Forwards CompressImageUtil callbacks to the outer ImageCompressor's listener and drops them when
 * that listener is null; failures are reported with the compressor's own image path rather than
 * the path passed in.
 */
package com.elrinix.biubiu.features.me.edit.compress;

//压缩监听回调
final class ImageCompressorListener implements CompressImageUtil.CompressListener {
    final ImageCompressor outer;

    ImageCompressorListener(ImageCompressor compressor) {
        this.outer = compressor;
    }

    @Override
    public final void onCompressSuccess(String posPath) {
        if (this.outer.listener != null) {
            this.outer.listener.onCompressSuccess(posPath);
        }

    }

    @Override
    public final void onCompressFailed(String posPath, String msg) {
        if (this.outer.listener != null) {
            this.outer.listener.onCompressError(this.outer.imagePath, msg);
        }

    }
}
