/*
 * Shared state for one combine job: the decode thread and its handler, the encoder's input
 * surface, the EGL context, the decoder's texture target, the output size and bit rate, the file
 * paths, the source metadata and the control flags.
 */
package com.garbeto.media.shortvideo.combine.varity;

import android.os.Handler;
import android.view.Surface;

import com.garbeto.media.opengl.EglCore;
import com.garbeto.media.opengl.SurfaceTextureHolder;
import com.garbeto.media.shortvideo.metadata.MediaInfo;

import java.util.List;

class CombineConfig {

    /**
     * Guards frameAvailable: the frame callback sets it and notifies, and the renderer waits for
     * it and then clears it.
     */
    protected final Object frameLock = new Object();

    protected DecodeThread decodeThread;
    protected Handler decodeHandler;
    protected Surface inputSurface;
    protected SurfaceTextureHolder textureRenderer;
    protected EglCore eglCore;

    protected int width;
    protected int height;
    protected int bitRate;

    protected List<String> inputPaths;
    protected String outputPath;

    protected MediaInfo sourceInfo;

    protected boolean cancelled = false;
    protected boolean frameAvailable = false;
}
