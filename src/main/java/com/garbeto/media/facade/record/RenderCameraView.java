/*
 * A FrameLayout that hosts a render surface view and a focus ring, and turns touches into focus
 * and zoom on the shared CameraHolder. updateRender creates the surface view together with either
 * a VideoRenderer (NORMAL) or a PreviewRenderer (PK), which plays a loaded source; the surface
 * view sits at child index 0 so the ring stays on top. Filter, beauty and mirror calls go to the
 * current renderer, with lookups sent through the surface view's event queue. Visibility changes
 * attach or detach the surface view, and onMeasure derives the free dimension from mAspectRatio,
 * which is width divided by height.
 */
package com.garbeto.media.facade.record;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.garbeto.media.R;
import com.garbeto.media.annotation.GarbeToAPI;
import com.garbeto.media.camera.CameraDescriptor;
import com.garbeto.media.camera.CameraHolder;
import com.garbeto.media.camera.CameraZoomListener;
import com.garbeto.media.camera.focus.FocusManager;
import com.garbeto.media.camera.focus.FocusPieView;
import com.garbeto.media.codec.HandlerTaskQueue;
import com.garbeto.media.ui.RenderSurfaceView;
import com.garbeto.media.video.BaseRenderer;
import com.garbeto.media.video.PreviewRenderer;
import com.garbeto.media.video.VideoPlayer;
import com.garbeto.media.video.VideoRenderer;
import com.garbeto.media.video.VideoWorker;

@GarbeToAPI(tips = "need refactor!!!")
public class RenderCameraView extends FrameLayout {
    /**
     * onMeasure computes height = width / ratio, so the default 0.5625 turns a 720-pixel width
     * into a 1280-pixel height.
     */
    private float mAspectRatio = 0.5625f;
    private float exposureCompensationRatio = 0.5f; // 曝光系数调整
    /**
     * Read from XML by initAspectRatio before initView builds the renderer.
     */
    private BaseRenderer.RenderType mRenderType = BaseRenderer.RenderType.NORMAL;

    private Context mContext;
    private BaseRenderer mRenderer;
    private RenderSurfaceView mRenderSurfaceView;
    private FocusPieView mFocusHudRing;
    private FocusManager mFocusManager;
    private GestureDetector mFocusGestureDetector;
    private ScaleGestureDetector mZoomGestureDetector;
    private CameraZoomListener mZoomListener;
    private HandlerTaskQueue mHandler;

    /**
     * Set by changeFocusModeUI when the camera supports both touch focus and metering; once true,
     * it stays true for the life of the view.
     */
    private boolean isFocusTouchMode = false;
    /**
     * Starts true so the first updateRender adds the surface view; after that it tracks whether
     * the surface view is a child.
     */
    private boolean isRenderSurfaceViewShowing = true;
    /**
     * True between onFocusStart and onFocusReturns; pinch zoom is ignored meanwhile.
     */
    private boolean mIsFocusing;
    /**
     * Kept so each setter can pass both flags to the renderer together.
     */
    private boolean beauty, lowBeauty;

    public RenderCameraView(Context context) {
        super(context);
        mContext = context;
        // Without attributes, the default ratio and the NORMAL renderer are used.
        initView();
    }

    public RenderCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Attributes are read first because initView builds the renderer from mRenderType.
        initAspectRatio(attrs);
        initView();
    }

    public RenderCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initAspectRatio(attrs);
        initView();
    }

    private void initView() {
        mHandler = new HandlerTaskQueue();
        // The surface view is added at index 0 before the ring is added, so the ring is drawn on
        // top.
        updateRender(mRenderType);

        mFocusHudRing = new FocusPieView(mContext);
        // A 60 dp square ring, centered until a tap moves it.
        LayoutParams layoutParams = new LayoutParams(dip2px(mContext, 60), dip2px(mContext, 60));
        layoutParams.gravity = Gravity.CENTER;
        addView(mFocusHudRing, layoutParams);

        mFocusManager = new FocusManager();
        mFocusManager.listener = new FocusStateListener();
        mFocusGestureDetector = new GestureDetector(mContext, new FocusTapListener());
        mZoomGestureDetector = new ScaleGestureDetector(mContext, new ZoomListener());
    }

    /**
     * Replaces both the surface view and the renderer; settings and the surface listener given to
     * the old view are not reapplied by this method.
     */
    public void updateRender(BaseRenderer.RenderType renderType) {
        if (mRenderSurfaceView != null) {
            removeView(mRenderSurfaceView);
            mRenderSurfaceView = null;
        }
        mRenderType = renderType;
        mRenderSurfaceView = new RenderSurfaceView(mContext);
        if (renderType == BaseRenderer.RenderType.NORMAL) {
            mRenderer = new VideoRenderer(mRenderSurfaceView);
        } else if (renderType == BaseRenderer.RenderType.PK) {
            mRenderer = new PreviewRenderer(mRenderSurfaceView);
        }
        mRenderSurfaceView.bindRenderer(mRenderer);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // While the view is hidden, the surface view is only created; addRenderSurfaceView
        // attaches it once the view becomes visible.
        if (isRenderSurfaceViewShowing) {
            addView(mRenderSurfaceView, 0, layoutParams);
        }
    }

    /**
     * 设置PK对战的录制数据源
     */
    public boolean setPKDataSource(String source) {
        // Only a PK renderer can load a source; in any other case false is returned.
        if (mRenderSurfaceView != null && mRenderer instanceof PreviewRenderer) {
            return ((PreviewRenderer) mRenderer).loadSource(source);
        }
        return false;
    }

    public void stop() {
        if (mRenderSurfaceView != null && mRenderer instanceof PreviewRenderer) {
            PreviewRenderer renderer = (PreviewRenderer) mRenderer;
            if(renderer.textureSource != null) {
                try {
                    VideoPlayer sourcePlayer = renderer.textureSource;
                    // The stop is posted to VideoWorker's handler, and any exception from posting
                    // is ignored.
                    VideoWorker.getHandler().post(new VideoPlayer.StopIfUnprepared(sourcePlayer));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 重播
     */
    public void setPKReplay() {
        // Nothing restarts while no PK source is loaded or the player is not prepared.
        if (mRenderSurfaceView != null && mRenderer instanceof PreviewRenderer) {
            PreviewRenderer renderer = (PreviewRenderer) mRenderer;
            renderer.encodeStarted = false;
            VideoPlayer sourcePlayer = renderer.textureSource;
            // An unprepared or missing player is left alone, though encodeStarted has already been
            // cleared by then.
            if (sourcePlayer != null && sourcePlayer.prepared) {
                sourcePlayer.player.seekTo(0);
                sourcePlayer.frameUpdated = false;
                sourcePlayer.setMuted(true);
                sourcePlayer.player.start();
            }
        }
    }

    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 60 dp at density 2.625 gives
        // 157.5 + 0.5 = 158 px.
        return (int) (dpValue * scale + 0.5f);
    }

    private void initAspectRatio(AttributeSet attributeSet) {
        TypedArray a = mContext.obtainStyledAttributes(attributeSet, R.styleable.CameraLivingView);
        // Falls back to 0.5625 when the attribute is absent.
        mAspectRatio = a.getFloat(R.styleable.CameraLivingView_lf_aspect_ratio, 0.5625f);
        // The render type attribute is matched against enum ordinals, and any value other than
        // PK's ordinal yields NORMAL.
        int render = a.getInt(R.styleable.CameraLivingView_lf_render_type, BaseRenderer.RenderType.NORMAL.ordinal());
        if (render == BaseRenderer.RenderType.PK.ordinal()) {
            mRenderType = BaseRenderer.RenderType.PK;
        } else {
            mRenderType = BaseRenderer.RenderType.NORMAL;
        }
    }

    public void setOnZoomProgressListener(CameraZoomListener listener) {
        mZoomListener = listener;
    }

    public void setSurfaceListener(RenderSurfaceView.SurfaceListener surfaceListener) {
        mRenderSurfaceView.setSurfaceListener(surfaceListener);
    }

    public SurfaceTexture getSurfaceTexture() {
        // Delegates to the current renderer, so after updateRender the texture comes from a
        // different renderer.
        return mRenderer.getSurfaceTexture();
    }

    public BaseRenderer getRenderer() {
        return mRenderer;
    }

    /**
     * On visibility changes, add the render surface view to the view hierarchy,
     * or remove it from there.
     */
    @Override
    public void setVisibility(int visibility) {
        // A call with the current visibility returns early, so the surface view is never re-added
        // or removed twice.
        if (visibility == getVisibility()) {
            return;
        }

        switch (visibility) {
            case VISIBLE:
                addRenderSurfaceView();
                break;
            // INVISIBLE and GONE both detach the surface view rather than only hiding it.
            case INVISIBLE:
                removeRenderSurfaceView();
                break;
            case GONE:
                removeRenderSurfaceView();
                break;
        }

        // The superclass change comes last, after the surface view has been attached or detached.
        super.setVisibility(visibility);
    }

    private void addRenderSurfaceView() {
        // The flag guards against adding the same child twice, which a ViewGroup rejects with an
        // exception.
        if (!isRenderSurfaceViewShowing) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(mRenderSurfaceView, 0, layoutParams);
            isRenderSurfaceViewShowing = true;
        }
    }

    private void removeRenderSurfaceView() {
        if (isRenderSurfaceViewShowing) {
            removeView(mRenderSurfaceView);
            isRenderSurfaceViewShowing = false;
        }
    }

    public void setBeauty(boolean beauty) {
        this.beauty = beauty;
        mRenderer.setBeauty(this.beauty, lowBeauty);
    }


    public void setEnableBeautyColor(boolean enableBeautyColor) {
        mRenderer.setEnableBeautyColor(enableBeautyColor);
    }

    public void setLowBeauty(boolean lowBeauty) {
        this.lowBeauty = lowBeauty;
        mRenderer.setBeauty(this.beauty, this.lowBeauty);
    }


    /**
     * 设置拍摄的时候是否用美颜功能
     */
    public void setIsTakeAdvancedBeauty(boolean isTakeAdvancedBeauty) {
        mRenderer.setIsTakeAdvancedBeauty(isTakeAdvancedBeauty);
    }

    public boolean isBeautyOn() {
        return mRenderer.isBeautyOn();
    }

    public void setLookup(Bitmap bitmap) {
        // A lookup set this way is applied at full intensity, 1.0.
        setLookup(bitmap, 1.0f);
    }

    public void setLookup(final Bitmap bitmap, final float progress) {
        // The change is queued on the surface view rather than applied on the caller's thread.
        mRenderSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.setLookup(bitmap, progress);
            }
        });
    }

    public void queueEvent(Runnable r) {
        mRenderSurfaceView.queueEvent(r);
    }

    public void setZOrderMediaOverlay(boolean on) {
        if (mRenderSurfaceView != null) {
            mRenderSurfaceView.setZOrderMediaOverlay(on);
        }
    }

    public void changeFocusModeUI() {
        CameraDescriptor descriptor = CameraHolder.getInstance().cameraDescriptor;

        // touch focus mode
        if (descriptor != null && descriptor.touchFocusSupported && descriptor.meteringSupported) {
            isFocusTouchMode = true;
            if (mFocusManager == null) {
                return;
            }

            // Both branches act after a 1000 ms delay on mHandler, so the ring reset happens one
            // second after this call.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // reset focus hud
                    mFocusHudRing.resetPosition();
                    mFocusManager.startFocus();
                }
            }, 1000);
        } else {
            // reset meter position
            if (mFocusManager == null) {
                return;
            }

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFocusHudRing.resetMeterPosition();
                }
            }, 1000);
        }
    }

    private final class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // While focus is running, scale events are consumed but change nothing.
            if (!mIsFocusing) {
                float zoomRatio = 0;
                // Each onScale call steps the zoom once through CameraHolder, whatever the size of
                // the factor; a factor above 1 calls zoom(true).
                boolean zommOut = detector.getScaleFactor() > 1;

                if (zommOut) {
                    zoomRatio = CameraHolder.getInstance().zoom(true);

                } else if (detector.getScaleFactor() < 1) {
                    zoomRatio = CameraHolder.getInstance().zoom(false);
                } else {
                    // Returning false for a factor of exactly 1 tells ScaleGestureDetector the
                    // event was not consumed, so it keeps accumulating from the earlier span.
                    return false;
                }

                if (mZoomListener != null) {
                    mZoomListener.onZoomProgress(zoomRatio);
                }
            }
            return true;
        }
    }

    public final class FocusTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent event) {
            // A tap sets both the ring position and the meter position before focus starts.
            if (mFocusManager != null) {
                mFocusHudRing.setPosition(event.getX(), event.getY());
            }
            mFocusHudRing.setMeterPosition(event.getX(), event.getY());
            mFocusManager.startFocus();
            return super.onSingleTapConfirmed(event);
        }
    }

    private final class FocusStateListener implements FocusManager.FocusListener {

        @Override
        public void onFocusStart() {
            Log.e("CameraDebug", " onFocuStart");
            mFocusHudRing.setFocusImage(true);
            mIsFocusing = true;
            mFocusHudRing.setVisibility(View.VISIBLE);
            // The ring is shown and animated for 1000 ms, and mIsFocusing blocks zoom until
            // onFocusReturns.
            mFocusHudRing.animateWorking(1000);
            requestLayout();
        }

        @Override
        public void onFocusReturns(boolean success) {
            Log.e("CameraDebug", " onFocusReturns");
            // Cleared whatever the result, so zoom works again even after a failed focus.
            mIsFocusing = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventHandled;
        // In touch mode both detectors see every event, and the event counts as handled if either
        // one handles it; the focus detector call comes first so the || cannot skip it.
        if (isFocusTouchMode) {
            eventHandled = mZoomGestureDetector.onTouchEvent(event);
            eventHandled = mFocusGestureDetector.onTouchEvent(event) || eventHandled;
        } else {
            // Outside touch mode, the tap detector still receives events but its result is
            // ignored; a PK view consumes every touch without any gesture.
            if (mRenderType != BaseRenderer.RenderType.PK) {
                eventHandled = mZoomGestureDetector.onTouchEvent(event);
                mFocusGestureDetector.onTouchEvent(event);
            } else {
                eventHandled = true;
            }
        }

        return eventHandled;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		/*
         * not surpport set width AND height so ignore one of this case:
		 * 
		 * MeasureSpec.EXACTLY and MeasureSpec.EXACTLY
		 * MeasureSpec.AT_MOST and MeasureSpec.AT_MOST
		 * 
		 * only accept arguments:
		 * 
		 * MeasureSpec.EXACTLY or MeasureSpec.AT_MOST width (height is
		 * MeasureSpec.EXACTLY or MeasureSpec.AT_MOST)
		 */
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.AT_MOST) {
			/*
			 * only width set by parent, so we must calculate height by given
			 * width
			 */
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / mAspectRatio), MeasureSpec.EXACTLY);
        } else if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.EXACTLY) {
			/*
			 * only height set by parent, so we must calculate width by given
			 * height
			 */
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * mAspectRatio), MeasureSpec.EXACTLY);
        }

        // The spec passed on carries the derived size. An EXACTLY width of 720 with an AT_MOST
        // height becomes an exact height of 720 / 0.5625 = 1280, and an exact height of 1280 with
        // an AT_MOST width becomes 720. Any other pair of modes passes through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void mirror(boolean mirror) {
        mRenderer.mirror(mirror);
    }

    public void setBeautyLookup(boolean show) {
        // Has the same effect as setEnableBeautyColor.
        mRenderer.setEnableBeautyColor(show);
    }
}
