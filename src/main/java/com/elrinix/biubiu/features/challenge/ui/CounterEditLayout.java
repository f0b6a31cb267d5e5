/*
 * Builds a vertical layout with a text field above a right-aligned counter that reads length/max
 * and changes colour when the length is over the max. Every constructor runs init, which loads
 * colours, creates both views, and then attaches the watcher and input filters. Input passes a
 * length filter capped by setMaxInputLength and an Enter filter that drops a typed newline and
 * hides the keyboard. Paste replaces the text with the clipboard's last item, newlines turned into
 * spaces. The counter's limit from setMaxCount is separate from the input cap, so text can pass
 * the counted max and show in the over colour.
 */
package com.elrinix.biubiu.features.challenge.ui;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.common.util.device.DisplayUtil;

public class CounterEditLayout extends LinearLayout {

    private EditText mEdit;

    private TextView mCounter;

    /**
     * When false, the watcher stops updating the counter text; a direct updateCounter call still
     * updates it.
     */
    private boolean mCounterEnabled = true;

    /**
     * Only the limit shown in the counter; it does not restrict input, which is capped by
     * mLengthFilter.
     */
    private int mMaxCount = 30;
    private InputMethodManager mInputMethodManager;

    /**
     * The defaults here are replaced in initDefaultResource during construction.
     */
    private int mCounterNormalColor = Color.RED;

    private int mCounterOverColor = Color.BLUE;

    private MaxLengthFilter mLengthFilter;

    public CounterEditLayout(final Context context) {
        super(context);
        init();
    }

    public CounterEditLayout(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CounterEditLayout(final Context context, @Nullable final AttributeSet attrs,
                             final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    @TargetApi(21)
    public CounterEditLayout(final Context context, final AttributeSet attrs, final int
            defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();

    }

    /**
     * initView must run before initBindCount, because initBindCount attaches to mEdit and writes
     * mCounter; colours load first so the first updateCounter uses them.
     */
    private void init() {

        initDefaultResource();
        this.initView();
        this.initBindCount();

    }

    private void initBindCount() {
        // 文本改变事件
        mEdit.addTextChangedListener(new TextWatcher() {
            // 编辑之前
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // 正在编辑
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // 编辑之后
            public final void afterTextChanged(Editable editable) {
                if (mCounterEnabled) {
                    updateCounter(editable.length());
                }
            }
        });
        // setFilters replaces any earlier filters, so both are installed together; the length
        // filter runs first and the Enter filter sees its trimmed output.
        mLengthFilter = new MaxLengthFilter();
        mEdit.setFilters(new InputFilter[] { mLengthFilter, new EnterKeyFilter() });
        mInputMethodManager = (InputMethodManager) mEdit.getContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // Shows the starting count for the still-empty field, for example 0/30 with the default
        // max.
        updateCounter(mEdit.getText().length());

    }

    /**
     * Only an insertion whose source equals the string "\n" is caught, dropped, and made to hide
     * the keyboard; any other insertion, even one holding a newline among other characters, passes
     * unchanged.
     */
    final class EnterKeyFilter implements InputFilter {
        public final CharSequence filter(CharSequence source, int start, int end,
                                         Spanned dest, int dstart, int dend) {
            if (source != null && source.equals("\n")) {
                // 隐藏键盘
                mInputMethodManager.hideSoftInputFromWindow(
                        mEdit.getWindowToken(), 0);
                return "";
            }
            return null;
        }
    }

    final class MaxLengthFilter implements InputFilter {

        /**
         * Integer.MAX_VALUE until setMaxInputLength is called, so input is uncapped by default.
         */
        int maxLength = Integer.MAX_VALUE;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int
                dstart, int dend) {
            // dest是原字符串 source是要输入的字符串 如果源字符串已经等于要求的最大值
            // 就拒绝输入
            int keep = maxLength - (dest.length() - (dend - dstart));
            // keep is how many new chars fit: the cap minus the length left after the replaced
            // range is removed. With cap 10, 9 chars present, nothing replaced and "abc" typed
            // (start 0, end 3), keep is 1 and "a" is returned.
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                // 如果截取到一个高代理对 则去掉高代理对
                keep += start;
                // If the cut would end just after a high surrogate, step back one so half a
                // surrogate pair is never inserted; if nothing is left, refuse the insertion.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }
    }

    /**
     * The over colour is used only when length is strictly above mMaxCount: with max 30, 30 shows
     * 30/30 in the normal colour and 31 shows 31/30 in the over colour.
     */
    public void updateCounter(int length) {

        if (length > mMaxCount) {
            mCounter.setTextColor(mCounterOverColor);
        } else {
            mCounter.setTextColor(mCounterNormalColor);
        }
        mCounter.setText(length + "/" +
                mMaxCount);
    }

    private void initDefaultResource() {
        mCounterNormalColor = getResources().getColor(R.color.default_gray50);
        mCounterOverColor = getResources().getColor(R.color.default_themecolor);
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        // Subclassed only to intercept paste from the context menu.
        mEdit = new AppCompatEditText(getContext()) {
            @Override
            public boolean onTextContextMenuItem(int id) {
                boolean handle = false;
                switch (id) {
                    // Both paste actions replace the whole field, not just the selection, then
                    // move the cursor to the end, and the normal paste never runs; setText still
                    // goes through the input filters, so the pasted text is cut to the input cap.
                    case android.R.id.paste:
                    case android.R.id.pasteAsPlainText:
                        // 处理粘贴时的换行
                        ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService
                                (Context.CLIPBOARD_SERVICE);
                        ClipData clipData = clipboard.getPrimaryClip();
                        if (clipData != null) {
                            CharSequence clipText = clipData.getItemAt(clipData.getItemCount() - 1)
                                    .getText();
                            if (clipText != null) {
                                String clipString = clipText.toString();
                                mEdit.setText(clipString.replaceAll("\n", " "));
                            }
                        }
                        mEdit.setSelection(mEdit.getText().length());
                        return true;
                }
                return handle || super.onTextContextMenuItem(id);
            }
        };
        mEdit.setGravity(Gravity.TOP | Gravity.LEFT);
        mEdit.setBackgroundDrawable(null);
        mEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEdit.setHintTextColor(getResources().getColor(R.color.default_gray50));
        mEdit.setTextColor(getResources().getColor(R.color.default_gray));
        mEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mEdit.setHint("Enter the description");

        mEdit.setPadding(0, 0, 0, 0);

        // Height 0 with weight 1 makes the field fill whatever height the counter leaves.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        params.gravity = Gravity.CENTER;

        addView(mEdit, params);

        mCounter = new TextView(getContext());
        mCounter.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mCounter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.topMargin = DisplayUtil.dpToPx(5.0F);

        addView(mCounter, params);

    }

    /**
     * Re-enabling does not refresh the count; the counter text updates on the next edit.
     */
    public void setEnableCount(boolean enable) {
        mCounterEnabled = enable;
        if (mCounterEnabled) {
            mCounter.setVisibility(View.VISIBLE);
        } else {
            mCounter.setVisibility(View.GONE);
        }

    }

    public TextView getCounter() {
        return mCounter;
    }

    public EditText getEdit() {
        return mEdit;
    }

    /**
     * Changes only the limit used by later updateCounter calls; the shown text and colour keep the
     * old limit until the next edit.
     */
    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    /**
     * Affects later insertions only: text already longer than the cap stays, but insertions that
     * replace nothing are refused, since keep is then at most 0.
     */
    public void setMaxInputLength(int maxLength) {
        mLengthFilter.maxLength = maxLength;
    }

    /**
     * Like setMaxCount, a new colour shows only at the next counter update.
     */
    public void setCounterNormalColor(int counterNormalColor) {
        mCounterNormalColor = counterNormalColor;
    }

    public void setCounterOverColor(int mCounterOverColor) {
        this.mCounterOverColor = mCounterOverColor;
    }
}
