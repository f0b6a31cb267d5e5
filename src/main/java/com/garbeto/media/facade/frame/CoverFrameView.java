/*
 * Shows one decoded frame of a video file on a surface, with optional sticker and lookup-filter
 * bitmaps, sized to the video's aspect ratio and centred in this view. The constructor builds the
 * VideoCoverShowSurface, starts a background seek thread and listens for layout passes. Once the
 * surface reports creation, the decoder is built on the UI thread against it and the first frame,
 * at time 0, is requested. Each seekTo posts to the seek thread, which decodes and re-renders.
 * release stops that thread and waits for it before releasing the decoder. setDataSource must run
 * before the surface is created, because the decoder path and the layout aspect ratio both come
 * from it.
 */
package com.garbeto.media.facade.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.garbeto.media.facade.ShortVideoSession;
import com.garbeto.media.shortvideo.cover.shower.CoverFrameSeeker;
import com.garbeto.media.shortvideo.cover.shower.VideoCoverShowSurface;
import com.garbeto.media.shortvideo.cover.shower.VideoCoverSurfaceListener;

/**
 * 显示视频中的帧，支持贴纸和滤镜.
 */

public class CoverFrameView extends RelativeLayout
        implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Message code that mHandlerCallback handles on the seek thread.
     */
    private static final int MESSAGE_SEEK = 1;

    /**
     * Time of the last frame shown. Starting at -100 keeps the first seek to 0 outside the 10 ms
     * skip window, since |0 - (-100)| = 100.
     */
    private long mTimeMs = -100;
    private String mFilePath; //视频路径
    private Context mContext;
    private Surface mSurface;
    private ViewGroup mCoverView;
    private VideoCoverShowSurface mShowSurface;
    private OnSurfaceListener mSurfaceSizeListener;
    private HandlerThread mSeekThread;
    private CoverFrameSeeker mDecoder;
    private Handler mSeekHandler;

    private Bitmap mPaster;
    private Bitmap mLookup;

    /**
     * The view's own size, set in onGlobalLayout.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    /**
     * Display size of the video, with width and height already swapped for rotated sources.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Last surface size reported to onSizeChanged. Both start at 0.
     */
    private int tempWidth;
    private int tempHeight;

    public CoverFrameView(Context context) {
        this(context, null);
    }

    public CoverFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * The overlay is added after the show surface, so it draws on top. onGlobalLayout gives it the
     * same letterboxed bounds.
     */
    public void setCoverView(ViewGroup coverView) {
        mCoverView = coverView;

        if (mCoverView != null) {
            addView(mCoverView);
        }
    }

    public void setPaster(Bitmap paster) {
        setPaster(paster, false);
    }

    public void setPaster(Bitmap paster, boolean update) {
        mPaster = paster;
        if (mShowSurface != null) {
            mShowSurface.setPaster(mPaster, update);
        }
    }

    public void setLookup(Bitmap lookup) {
        mLookup = lookup;
        if (mShowSurface != null) {
            mShowSurface.setLookupBitmap(mLookup);
        }
    }

    public void setOnSurfaceListener(OnSurfaceListener listener) {
        mSurfaceSizeListener = listener;
    }

    /**
     * At construction mPaster and mLookup are still null, so these calls pass null. The public
     * setters push the real bitmaps later.
     */
    private void initView() {
        mShowSurface = new VideoCoverShowSurface(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mShowSurface.setLayoutParams(params);
        mShowSurface.setSurfaceListener(mSurfaceListener);
        mShowSurface.setPaster(mPaster);
        mShowSurface.setLookupBitmap(mLookup);

        mShowSurface.getHolder()
                .addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {

                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                               int height) {
                        if (null != mSurfaceSizeListener) {
                            // Repeated surfaceChanged calls with an unchanged size do not notify
                            // the listener again.
                            if (tempWidth != width || tempHeight != height) {
                                tempWidth = width;
                                tempHeight = height;
                                mSurfaceSizeListener.onSizeChanged(tempWidth, tempHeight);
                            }

                        }
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {

                    }
                });
        addView(mShowSurface);

        // Creates mSeekHandler before any seekTo can dereference it.
        startHandler();

        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Synchronized with release, so the thread fields are not swapped while a release is running.
     */
    private synchronized void startHandler() {
        mSeekThread = new HandlerThread("SeekThread");
        mSeekThread.start();
        mSeekHandler = new Handler(mSeekThread.getLooper(), mHandlerCallback);
    }

    /**
     * For rotation 90 or 270, a 1920x1080 source gives mVideoWidth 1080 and mVideoHeight 1920. The
     * next layout pass uses these values.
     */
    public void setDataSource(String p) {
        mFilePath = p;
        ShortVideoSession session = new ShortVideoSession(p);
        int rotation = session.source.rotation;
        if (rotation == 90 || rotation == 270) {
            mVideoWidth = session.source.height;
            mVideoHeight = session.source.width;
        } else {
            mVideoWidth = session.source.width;
            mVideoHeight = session.source.height;
        }
    }

    /**
     * Runs on the UI thread through the post in OnSurfaceCreated. seekTo(0) queues the first
     * frame.
     */
    private void initDecoder() {
        mDecoder = new CoverFrameSeeker(mFilePath, mSurface);
        seekTo(0);
    }

    public void seekTo(long t) {
        // Dropping queued requests means only the newest time gets decoded. Seeks to 100, 200 and
        // 300 sent while a decode is running end with only 300 handled next.
        mSeekHandler.removeCallbacksAndMessages(null);
        Message msg = mSeekHandler.obtainMessage();
        msg.what = MESSAGE_SEEK;
        msg.obj = t;
        mSeekHandler.sendMessage(msg);
    }

    /**
     * Runs on the seek thread. With mTimeMs at 500, a request for 505 is skipped and 510 proceeds.
     * A missing surface returns without changing mTimeMs, so a later request can still run.
     */
    private void seekToAsync(long t) {
        if (Math.abs(t - mTimeMs) < 10) {
            return;
        }
        if (mSurface == null) {
            return;
        }
        if (mDecoder != null) {
            mDecoder.seekTo(t);
        }
        if (mShowSurface != null) {
            mShowSurface.updateRender();
        }
        mTimeMs = t;
    }

    /**
     * 当前时间
     */
    public long getTime() {
        return mTimeMs;
    }

    /**
     * Fits the video aspect ratio into the view and centres it. The cast needs
     * RelativeLayout.LayoutParams on the view. For a 1080x1920 view and a 1080x1080 video, ratio
     * is 1 and ratioHeight is about 1.78. Width then stays 1080, height becomes 1080 and marginTop
     * is (1920-1080)/2 = 420.
     */
    private void transWrapType(View view) {
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        float ratio = ((float) mMaxWidth) / mVideoWidth;
        float ratioHeight = ((float) mMaxHeight) / mVideoHeight;
        int width, height, marginTop = 0, marginLeft = 0;
        if (ratio == ratioHeight) {
            width = mMaxWidth;
            height = mMaxHeight;
        } else if (ratio > ratioHeight) {
            //用高比
            height = mMaxHeight;
            width = params.width = (int) (mVideoWidth * ratioHeight);
            marginLeft = (mMaxWidth - width) / 2;
        } else {
            //用宽比
            width = mMaxWidth;
            height = (int) (mVideoHeight * ratio);
            marginTop = (mMaxHeight - height) / 2;
        }

        params.leftMargin = marginLeft;
        params.topMargin = marginTop;
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Catching IllegalStateException keeps the seek thread alive for later messages. Returning
     * false lets the plain Handler's empty handleMessage run as well.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_SEEK) {
                try {
                    // seekTo autoboxed the time as a Long.
                    long timeMs = (long) msg.obj;
                    seekToAsync(timeMs);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    };

    private VideoCoverSurfaceListener mSurfaceListener = new VideoCoverSurfaceListener() {
        @Override
        public void OnSurfaceCreated(Surface surface) {
            // The surface is stored at once so seekToAsync can see it. Decoder creation is posted
            // to the UI thread.
            mSurface = surface;
            post(new Runnable() {
                @Override
                public void run() {
                    initDecoder();
                    if (null != mSurfaceSizeListener) {
                        mSurfaceSizeListener.onSurfaceCreated();
                    }
                }
            });
        }
    };

    /**
     * Order matters: clear the queue, quit the looper, join, and only then release the decoder, so
     * it is never released during a seek. An interrupt during join is re-asserted.
     */
    public synchronized void release() {
        if (mSeekHandler != null) {
            mSeekHandler.removeCallbacksAndMessages(null);
        }
        if (mSeekThread != null) {
            mSeekThread.quit();
            try {
                // Waits for a seek in progress to finish before the decoder is released.
                mSeekThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (mDecoder != null) {
            mDecoder.release();
        }
    }

    @Override
    public void onGlobalLayout() {
        mMaxWidth = getWidth();
        mMaxHeight = getHeight();
        // Skips passes that happen before the view has been measured.
        if (mMaxWidth != 0 && mMaxHeight != 0) {
            transWrapType(mShowSurface);
            if (mCoverView != null) {
                transWrapType(mCoverView);
            }
        }
    }

    /**
     * onSurfaceCreated fires on the UI thread after the decoder is built. onSizeChanged fires only
     * when the surface size changes.
     */
    public interface OnSurfaceListener {
        void onSurfaceCreated();

        void onSizeChanged(int width, int height);
    }
}
