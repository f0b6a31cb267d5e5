/*
 * Draws an image thumbnail with a delete badge at its top-right corner, on top of the touch
 * handling from ThumbNailView.
 */
package com.uc.woodpecker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.uc.woodpecker.utils.ErrorReporter;

public class ThumbNailImageView extends ThumbNailView {
	private Bitmap mIconBm;
	private Rect mSrcRect;
	private Rect mDstRect;
	public ThumbNailImageView(Context context, IThumbCallBack callBack) {
		super(context, callBack);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		mStartX = getWidth() - mDelBitmapNor.getWidth();
		mStartY = 0;
		// Built once, with the image inset by half the badge so the badge overlaps its corner.
		// Example: width 200, height 150 and a 40×40 badge give (0, 20, 180, 150).
		if (mDstRect == null) {
			mDstRect = new Rect(0, mStartY + mDelBitmapNor.getHeight() / 2,
					getWidth()-mDelBitmapNor.getWidth() / 2, getHeight());
		}
		if(mIconBm != null) {
			canvas.drawBitmap(mIconBm, mSrcRect, mDstRect, mPaint);
		}
		if (!mIsPressed) {
			canvas.drawBitmap(mDelBitmapNor, mStartX, mStartY, mPaint);
		} else {
			canvas.drawBitmap(mDelBitmapPre, mStartX, mStartY, mPaint);
		}
	}

	public void setImageBitmap(Bitmap bm) {
		mIconBm = bm;
		// The source rect comes from the first bitmap only. A null first bitmap throws, is
		// reported, and leaves the rect null for the next call to retry.
		if (mSrcRect == null) {
			try {
				mSrcRect = new Rect(0, 0, mIconBm.getWidth(), mIconBm.getHeight());
			} catch (Exception e) {
				ErrorReporter.reportThrowable(e);
			}
		}
		invalidate();
	}
}
