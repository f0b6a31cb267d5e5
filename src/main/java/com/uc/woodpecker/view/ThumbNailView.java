/*
 * Base thumbnail view that turns touches into two callbacks. A release inside the delete-badge
 * area calls onClickDelBtn, and a release anywhere else calls onCheckThumbView. initRes loads the
 * normal and pressed badge bitmaps, and subclasses set mStartX to the badge's left edge while
 * drawing. mIsPressed tells them which badge to paint.
 */
package com.uc.woodpecker.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.uc.woodpecker.ResourceIds;

public class ThumbNailView extends View {
	/**
	 * Left edge of the badge, set during the subclass draw; it is 0 until the first draw.
	 */
	protected float mStartX;
	protected int mStartY;
	protected Bitmap mDelBitmapNor;
	protected Bitmap mDelBitmapPre;
	protected Paint mPaint;
	protected boolean mIsPressed;
	protected IThumbCallBack mIThumbCallBack;
	protected int mId;
	private String mFileName;

	public interface IThumbCallBack {
		public void onClickDelBtn(ThumbNailView thumbNailView);

		public void onCheckThumbView(ThumbNailView thumbView);
	}

	public ThumbNailView(Context context, IThumbCallBack callBack) {
		super(context);
		mIThumbCallBack = callBack;
		initRes();
	}

	protected void initRes() {
		Resources res = getResources();
		mPaint = new Paint();
		// get common del button.
		Drawable delDrawable = res.getDrawable(ResourceIds.DrawableRes.pecker_thumbview_del_normal);
		delDrawable.setBounds(0, 0, delDrawable.getIntrinsicWidth() * 3 / 4,
				delDrawable.getIntrinsicHeight() * 3 / 4);
		mDelBitmapNor = ((BitmapDrawable) delDrawable).getBitmap();

		// get pressed del button.
		Drawable delDrawablePre = res
				.getDrawable(ResourceIds.DrawableRes.pecker_thumbview_del_press);
		mDelBitmapPre = ((BitmapDrawable) delDrawablePre).getBitmap();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The hit area is wider and taller than the badge. Example: width 200 and a 40×40
			// badge at mStartX 160 accept x from 121 to 199 and y from 0 to 79.
			if (x > mStartX - mDelBitmapNor.getWidth() && x < getWidth()
					&& y >= 0 && y < (mDelBitmapNor.getHeight() * 2)) {
				mIsPressed = true;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mIsPressed = false;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// The same test runs again on release, so a press that starts on the badge but ends
			// outside it checks the thumb instead.
			if (x > mStartX - mDelBitmapNor.getWidth() && x < getWidth()
					&& y >= 0 && y < (mDelBitmapNor.getHeight() * 2)) {
				if (mIThumbCallBack != null) {
					mIThumbCallBack.onClickDelBtn(this);
				}
			} else {
				if(mIThumbCallBack != null) {
					mIThumbCallBack.onCheckThumbView(this);
				}
			}
			mIsPressed = false;
			invalidate();
			break;
		}

		// Every event is consumed, so this view receives the whole gesture.
		return true;
	}

	public int getThumbId() {
		return mId;
	}

	public void setThumbId(int id) {
		mId = id;
	}
	
	public void setFileName(String fileName){
		mFileName = fileName;
	}
	
	public String getFileName(){
		return mFileName;
	}
}
