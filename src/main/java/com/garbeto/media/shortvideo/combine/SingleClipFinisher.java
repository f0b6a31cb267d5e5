/*
 * Completes a combine by copying the combiner's first input file to its output path and reading
 * the copy's duration, in milliseconds, with MediaInfo. It then marks the combiner idle and not
 * combining, and posts onFinish(false, duration) through the combiner's mainHandler.
 */
package com.garbeto.media.shortvideo.combine;

import com.garbeto.media.codec.FileUtils;
import com.garbeto.media.shortvideo.metadata.MediaInfo;

import java.io.File;

public final class SingleClipFinisher implements Runnable {

    final VideoCombiner combiner;

    public SingleClipFinisher(VideoCombiner combiner) {
        this.combiner = combiner;
    }

    @Override
    public final void run() {
        File input = new File(combiner.inputPaths.get(0));
        File out = new File(combiner.outputPath);
        FileUtils.copyFile(input, out);
        final long duration = new MediaInfo(out.getPath(), false).duration;
        combiner.idle = true;
        combiner.combining = false;
        combiner.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (combiner.listener != null) {
                    combiner.listener.onFinish(false, duration);
                }
            }
        });
    }
}
