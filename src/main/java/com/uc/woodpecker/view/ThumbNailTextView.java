/*
 * Draws a text thumbnail: a button background with its label centered and the delete badge at the
 * top-right, reusing ThumbNailView's touch handling. init sets up the text paint once, and
 * getLayoutParams supplies a fixed height with margins from resources.
 */
package com.uc.woodpecker.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

import com.uc.woodpecker.ResourceIds;
import com.elrinix.common.util.text.StringUtil;

public class ThumbNailTextView extends ThumbNailView {
	private Paint mTextPaint;
	private String mText;
	private int mTextSize;
	private int mTextOffset;
	private Context mContext = getContext();

	public ThumbNailTextView(Context context, IThumbCallBack callBack) {
		super(context, callBack);
		this.mContext = context;
		init();
	}

	@Override
	public LinearLayout.LayoutParams getLayoutParams() {
		Resources res = mContext.getResources();
		int height = res.getDimensionPixelSize(ResourceIds.Dimen.pecker_intercept_package_height);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height);
		int paddingV = res.getDimensionPixelOffset(ResourceIds.Dimen.pecker_intercept_package_margin_vertical);
		int paddingH = res.getDimensionPixelOffset(ResourceIds.Dimen.pecker_intercept_package_margin_horizon);
		lp.topMargin = paddingV;
		lp.bottomMargin = paddingV;
		lp.leftMargin=paddingH;
		lp.rightMargin=paddingH;
		return lp;
	}

	private void init() {
		setBackgroundResource(ResourceIds.DrawableRes.pecker_common_btn_bg);
		mTextSize = mContext.getResources().getDimensionPixelOffset(ResourceIds.Dimen.pecker_intercept_package_text_size);
		mTextPaint = new Paint();
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so this is the offset from the baseline to the middle of the glyphs.
		// Example: ascent -30 and descent 8 give -11, so draw puts the baseline 11 pixels below
		// center.
		mTextOffset = (int)(((mTextPaint.ascent()+mTextPaint.descent())/2));
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// When StringUtil.isEmpty holds, only the badge is drawn.
		if (!StringUtil.isEmpty(mText)) {
			canvas.drawText(mText, getWidth() / 2, (getHeight() / 2)-mTextOffset, mTextPaint);
		}
		mStartX = getWidth() - mDelBitmapNor.getWidth();
		mStartY = 0;
		if (mIsPressed) {
			canvas.drawBitmap(mDelBitmapPre, mStartX, mStartY, mPaint);
		} else {
			canvas.drawBitmap(mDelBitmapNor, mStartX, mStartY, mPaint);
		}
	}

	/**
	 * Does not call invalidate, so new text appears on the next redraw.
	 */
	public void setText(String text) {
		mText = text;
	}

	public String getText() {
		return mText;
	}
}
