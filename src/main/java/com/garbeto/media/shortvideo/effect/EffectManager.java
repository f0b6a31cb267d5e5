/*
 * Lazily created process-wide holder, built with double-checked locking on a volatile field, for
 * values that effect code shares. It holds the preview size, a camera data callback, an external
 * drawer that takes a texture id and returns an int, and a listener for surface lifecycle events.
 * Callers read and assign all of these through public fields.
 */
package com.garbeto.media.shortvideo.effect;

public class EffectManager {

    private static volatile EffectManager sInstance;
    public CameraCallback cameraCallback;
    public int previewWidth;
    public int previewHeight;
    public ExternalEffectDrawer externalEffectDrawer;
    public SurfaceListener surfaceListener;

    public static EffectManager getInstance() {
        if (sInstance == null) {
            synchronized (EffectManager.class) {
                if (sInstance == null) {
                    sInstance = new EffectManager();
                }
            }
        }
        return sInstance;
    }

    public interface CameraCallback {
        void onCameraData(byte[] data, int width, int height, int orientation);
    }

    public interface ExternalEffectDrawer {
        int onDrawFrame(int textureId);
    }

    public interface SurfaceListener {
        void onSurfaceCreated();
        void onSurfaceChanged();
        void onSurfaceDestroyed();
    }
}
