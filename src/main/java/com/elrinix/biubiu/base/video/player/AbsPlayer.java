/*
 * Base player view that stores one listener of each kind, supplies default duration, position and
 * seek answers, and offers itself as the view to display. Subclasses fire events through the
 * protected listener fields. stop and release report a stop to the state listener only while
 * isPlaying is true. release finally drops every listener, so a released player notifies no one.
 */
package com.elrinix.biubiu.base.video.player;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

abstract class AbsPlayer extends FrameLayout implements IPlayer {
    /**
     * Each setter below replaces its slot, so only the last listener of a kind is kept and passing
     * null detaches it.
     */
    protected OnPreparedListener mPreparedListenerAdapter;
    protected OnErrorListener mErrorListenerAdapter;
    protected OnInfoListener mInfoListenerAdapter;
    protected OnCompletionListener mCompletionListenerAdapter;
    protected OnBufferingUpdateListener mBufferUpdateListenerAdapter;
    protected OnPlayStateChangeListener mPlayStateChangeListener;
    protected OnScreenChangeListener mScreenChangeListener;
    protected OnDestroyListener mDestroyListener;
    protected OnPosChangeListener mOnPosChangeListener;

    /**
     * Returned by the default getDuration and getCurrentPosition; release resets both to 0.
     */
    protected int mDuration = 0;
    protected int mCurrentDuration = 0;

    public AbsPlayer(Context context) {
        super(context);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        mPreparedListenerAdapter = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        mErrorListenerAdapter = l;
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        mInfoListenerAdapter = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mCompletionListenerAdapter = l;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        mBufferUpdateListenerAdapter = l;
    }

    @Override
    public void setOnScreenChangeListener(OnScreenChangeListener l) {
        mScreenChangeListener = l;
    }

    @Override
    public void setOnDestroyListener(OnDestroyListener l) {
        mDestroyListener = l;
    }

    @Override
    public void setOnPlayStateChangeListener(OnPlayStateChangeListener l) {
        mPlayStateChangeListener = l;
    }

    @Override
    public void setOnPosChangeListener(OnPosChangeListener l) {
        mOnPosChangeListener = l;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public int getCurrentPosition() {
        return mCurrentDuration;
    }

    @Override
    public View getVideoView() {
        // The player is itself a FrameLayout, so it is the view to place in a layout.
        return this;
    }

    @Override
    public void stop() {
        // Reports a stop with both flags false only when a state listener is set and playback is
        // running.
        if (mPlayStateChangeListener != null && this.isPlaying()) {
            mPlayStateChangeListener.onPlayingChanged(this, false, false);
        }
    }

    @Override
    public void release() {
        if (mPlayStateChangeListener != null && this.isPlaying()) {
            mPlayStateChangeListener.onPlayingChanged(this, false, false);
        }
        mDuration = 0;
        mCurrentDuration = 0;
        // The destroy listener fires before clearListener nulls it; afterwards events reach no
        // listener until the setters are called again.
        if (mDestroyListener != null) {
            mDestroyListener.onDestroy();
        }
        clearListener();
    }

    private void clearListener() {
        mErrorListenerAdapter = null;
        mBufferUpdateListenerAdapter = null;
        mInfoListenerAdapter = null;
        mCompletionListenerAdapter = null;
        mPreparedListenerAdapter = null;
        mPlayStateChangeListener = null;
        mScreenChangeListener = null;
        mDestroyListener = null;
        mOnPosChangeListener = null;
    }
}
