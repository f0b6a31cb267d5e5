/*
 * Builds a one-row input field. A name label sits on the left and an EditText fills the rest of
 * the row. The row's background switches when the EditText gains or loses focus. init creates both
 * children and installs mLp, and the setters then adjust text, hints, colors, margins and
 * background. A tap anywhere on the row moves focus to the EditText.
 */
package com.uc.woodpecker.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.woodpecker.ResourceIds;

public class KeyInputView extends LinearLayout{
    private Drawable mDrawableName;

    private TextView mInputName;
    private EditText mInputEdit;
    /**
     * Layout params that init installs on this row: full width, with the height taken from the
     * send-button dimension. setMargin edits this same object.
     */
    LinearLayout.LayoutParams mLp;

    public void setMargin(int left, int top, int right, int bottom) {
        mLp.setMargins(left, top, right, bottom);
    }

	public KeyInputView(Context context) {
		super(context);
		init(context);
	}

	public void setInputName(CharSequence inputName) {
		mInputName.setText(inputName);
	}

	public TextView getInputName() {
		return mInputName;
	}


	/**
	 * Leading and trailing whitespace is stripped, so an entry of only spaces comes back as an
	 * empty string.
	 */
	public String getInputValue() {
		String key = mInputEdit.getText().toString().trim();
		return key;
	}

	public void setText(String text) {
		mInputEdit.setText(text);
	}

	/**
	 * Applies one size to both the label and the EditText; unit is a TypedValue unit, as init uses
	 * COMPLEX_UNIT_PX.
	 */
	public void setTextSize(int unit, float size){
	    mInputName.setTextSize(unit,size);
        mInputEdit.setTextSize(unit, size);
	}

	/**
	 * Colors only the label; the EditText keeps the text color set in init.
	 */
	public void setInputTextColor(int color) {
		mInputName.setTextColor(color);
	}

	public void setEditTextHint(int hintID){
		mInputEdit.setHint(hintID);
	}

	public void setEditTextHintColor(int color){
		mInputEdit.setHintTextColor(color);
	}
	
	/**
	 * mDrawableName records only drawables passed here; the focus listener in init replaces the
	 * background without updating it.
	 */
	public void setBgDrawable(Drawable drawable) {
		mDrawableName = drawable;
		setBackgroundDrawable(mDrawableName);
	}

	private void init(Context context) {
		setClickable(true);
		// The row is clickable, so taps on the label or padding still reach the EditText through
		// requestFocus.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputEdit.requestFocus();
			}
		});
		Resources res = getResources();
		LinearLayout.LayoutParams lp;
        int left = res.getDimensionPixelSize(ResourceIds.Dimen.pecker_functionbtn_container_padding_left);
        int right = res.getDimensionPixelSize(ResourceIds.Dimen.pecker_functionbtn_container_padding_right);
		setOrientation(LinearLayout.HORIZONTAL);

        mLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                getResources().getDimensionPixelSize(ResourceIds.Dimen.pecker_send_btn_height));
        setLayoutParams(mLp);

		mInputName = new TextView(context);
		mInputName.setText("Name");
		mInputName.setTextColor(getResources().getColor(ResourceIds.ColorRes.pecker_common_textcolor));
		mInputName.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(ResourceIds.Dimen.pecker_input_common_textsize));
		mInputName.setPadding(left, 0, right, 0);
		// Both children get a transparent background so the row's own drawable, which changes with
		// focus, shows behind them.
		mInputName.setBackgroundColor(0);
		addView(mInputName);
		mInputEdit = new EditText(context);
		mInputEdit.setHint("please input your string.");
		mInputEdit.setHintTextColor(getResources().getColor(ResourceIds.ColorRes.pecker_window_input_tips_text_color));
        mInputEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(ResourceIds.Dimen.pecker_input_common_textsize));
		mInputEdit.setTextColor(getResources().getColor(ResourceIds.ColorRes.bugs_reportor_window_input_text_color));
		mInputEdit.setBackgroundColor(0);
		// FILL_PARENT width inside a horizontal row makes the EditText take the space left after
		// the label.
		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Swaps the whole row's background between the focused and normal drawables; invalidate
		// forces the redraw.
		mInputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus){
					KeyInputView.this.setBackgroundDrawable(KeyInputView.this.getResources().getDrawable(ResourceIds.DrawableRes.pecker_edit_on_foucs));
                } else {
					KeyInputView.this.setBackgroundDrawable(KeyInputView.this.getResources().getDrawable(ResourceIds.DrawableRes.pecker_edit));
                }
				KeyInputView.this.invalidate();
			}
		});
		addView(mInputEdit, lp);
		setBgDrawable(getResources().getDrawable(ResourceIds.DrawableRes.pecker_edit));
	}

	public void onThemeChange() {
	}

}
