package com.garbeto.media.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.garbeto.media.opengl.GlConfig;
import com.garbeto.media.video.BaseRenderer;
import com.garbeto.media.video.VideoRenderer;

/**
 * GLSurfaceView for the camera renderer. It renders only when asked (each camera frame asks) and
 * tells its SurfaceListener when the renderer's camera texture is ready and when the surface
 * goes away.
 */
public class RenderSurfaceView extends GLSurfaceView {

    /**
     * onSurfaceCreated runs on the GL thread once the renderer has built its surface, so the
     * camera can be bound to the renderer's SurfaceTexture at once. onSurfaceDestroyed runs on the
     * UI thread.
     */
    public interface SurfaceListener {
        void onSurfaceCreated();

        void onSurfaceDestroyed();
    }

    private volatile SurfaceListener surfaceListener;

    public RenderSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(GlConfig.getInstance().glesVersion);
    }

    public void bindRenderer(BaseRenderer renderer) {
        if (renderer instanceof VideoRenderer) {
            ((VideoRenderer) renderer).setSurfaceListener(new VideoRenderer.SurfaceListener() {
                @Override
                public void onSurfaceBuild() {
                    SurfaceListener listener = surfaceListener;
                    if (listener != null) {
                        listener.onSurfaceCreated();
                    }
                }
            });
        }
        setRenderer((Renderer) renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setSurfaceListener(SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        SurfaceListener listener = surfaceListener;
        if (listener != null) {
            listener.onSurfaceDestroyed();
        }
        super.surfaceDestroyed(holder);
    }
}
