package com.garbeto.media.shortvideo.cover.shower;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.garbeto.media.opengl.BitmapDrawer;

/**
 * GLSurfaceView that shows decoded cover frames through CoverRenderer. The surface for the
 * decoder comes through the listener; frames are drawn on updateRender. The lookup bitmap is
 * taken when the GL surface first gets its size; the paster can change at any time.
 */
public final class VideoCoverShowSurface extends GLSurfaceView {
    private final CoverRenderer renderer;

    public VideoCoverShowSurface(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        renderer = new CoverRenderer(this);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setSurfaceListener(VideoCoverSurfaceListener listener) {
        renderer.surfaceListener = listener;
    }

    /**
     * Filter lookup table for the frames; it is recycled once uploaded.
     */
    public void setLookupBitmap(Bitmap bitmap) {
        renderer.coverBitmap = bitmap;
    }

    public void setPaster(Bitmap paster) {
        setPaster(paster, false);
    }

    /**
     * With update the frame is redrawn with the new paster at once.
     */
    public void setPaster(final Bitmap paster, boolean update) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (paster == null) {
                    renderer.frameSink = null;
                } else {
                    BitmapDrawer drawer = new BitmapDrawer();
                    drawer.setBitmap(paster, false);
                    renderer.frameSink = drawer;
                }
            }
        });
        if (update) {
            updateRender();
        }
    }

    public void updateRender() {
        renderer.requestDraw();
    }
}
