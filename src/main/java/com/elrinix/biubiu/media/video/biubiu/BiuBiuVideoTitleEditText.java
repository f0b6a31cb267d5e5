/*
 * Shows an editable video title in a custom font and switches between a default size and a smaller
 * size (0.85 times the default) depending on whether the text needs three lines. Whole-word
 * keyword matches can be colored. Sizing follows one of two paths. With auto-fit on, onMeasure
 * picks the size from the line count and trims overflow. With auto-fit off, a text watcher calls
 * resizeTextSize after each edit; that method records in mPositionTextSizeList the text lengths
 * where the size changed, so deleting text can restore the earlier size. setEditMaxLineLimit adds
 * a watcher that capitalizes word starts and drops the newest character once the small-size text
 * passes three lines.
 */
package com.elrinix.biubiu.media.video.biubiu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import com.elrinix.biubiu.media.video.R;
import com.elrinix.common.util.text.StringUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every constructor ends with init, so the font, sizes, line limit and keyword list are in place
 * before any setter runs.
 */
@SuppressLint("AppCompatCustomView")
public class BiuBiuVideoTitleEditText extends EditText {

    public BiuBiuVideoTitleEditText(Context context) {
        super(context);
        init();
    }

    public BiuBiuVideoTitleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BiuBiuVideoTitleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BiuBiuVideoTitleEditText(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Pixel size read from a dimension resource and multiplied by each setRatio call;
     * mSmallTextSize is always recomputed as 0.85 of it.
     */
    private float mDefaultFontSize;
    private float mSmallTextSize;
    /**
     * Last size this class applied itself; resizeTextSize compares it with the default to detect
     * the first wrap onto the third line.
     */
    private float mCurrentTextSize;
    private Context mContext;
    /**
     * Text, or the hint when the text is blank, at the last onMeasure that saw a change; repeated
     * measure passes with the same string skip resizing, and setTextString resets the size when
     * the new text differs from it.
     */
    private String mMeasureString;
    private String mTextString;
    private String mHintString;
    private String[] mTitleKeywordArray;
    //自动调整字号
    private boolean mIsAutoFitTextSize = false;
    //自适配到一页，行数
    private int mLineCount = -1;
    /** 当前行数 */
    private int mAutoCurrentLineCount = 0;
    /** 上一次的文字长度 */
    private int mAutoLastTextLength = 0;
    /** 上一次行数 */
    private int mAutoLastLineCount = 0;
    /** 是减吗？ */
    private boolean mIsMinus = false;
    /**
     * Pairs of text length and the size in effect at that length, appended while typing and
     * consumed by findPositionTextSize when text shrinks.
     */
    private ArrayList<PositionTextSize> mPositionTextSizeList = new ArrayList<>();

    /**
     * Set by the first onMeasure; before that, the watcher from setAutoFitTextSize(false) ignores
     * edits.
     */
    private boolean mHasMeasure = false;
    //关键词效果
    private boolean mEnableKeywordEffect = false;


    private void init(){
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/impact.ttf"));//替换字体样式
        mDefaultFontSize = getResources().getDimensionPixelSize(R.dimen.lf_biu_title_text_size);
        // Example: a 40 px default gives a 34 px small size.
        mSmallTextSize = mDefaultFontSize * 0.85f;//默认缩放比例
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultFontSize);
        setMaxLines(MAX_LINES_LIMIT);
        setEllipsize(TextUtils.TruncateAt.END);

        // A non-null static keyword array takes precedence; the resource array is only the
        // fallback.
        mTitleKeywordArray = TitleKeywords.keywords;
        if(mTitleKeywordArray == null){
            mTitleKeywordArray = getResources().getStringArray(R.array.lf_video_title_keyword);
        }
    }

    /**
     * Scaling compounds: two calls with ratio 2 give four times the original size. Left padding is
     * reused for both sides and top padding for both top and bottom, so paddingLeft 10 with ratio
     * 1.5 becomes 15 on left and right.
     */
    public void setRatio(float ratio){
        mDefaultFontSize = mDefaultFontSize * ratio;
        mSmallTextSize = mDefaultFontSize * 0.85f;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultFontSize);
        int p = (int) (getPaddingLeft() * ratio);
        int pTop = (int) (getPaddingTop() * ratio);
        setPadding(p, pTop, p, pTop);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs on every pass while auto-fit is on, but only on the first pass otherwise.
        if (mIsAutoFitTextSize || !mHasMeasure) {
            mHasMeasure = true;
            final int lineCount = getLineCount();
            final String currentMeasureString = getString();
            //嵌套布局中,会导致onMeasure调用多次,所有需要判断文字是否有修改过.
            if (!StringUtil.isEqual(mMeasureString, currentMeasureString)) {
                mLineCount = lineCount;
                mMeasureString = currentMeasureString;
                if (!isFitTextSize(mLineCount)) {
                    // Example: 2 lines keeps the default size, while 3 lines switches to the small
                    // size; changing the size requests another layout, where the same string then
                    // reaches the else branch.
                    mCurrentTextSize = mLineCount < MAX_LINES_LIMIT ? mDefaultFontSize
                            : mSmallTextSize;
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, mCurrentTextSize);
                }
            } else {
                // More than three lines while already at the small size means shrinking cannot
                // help, so the text is cut to roughly three lines instead.
                if (mIsAutoFitTextSize && lineCount > MAX_LINES_LIMIT && isFitTextSize(lineCount)) {
                    // The setText is deferred to a later message so it does not happen inside the
                    // current measure pass.
                    this.post(new Runnable() {
                        @Override
                        public void run() {
                            setText(ellipsize(BiuBiuVideoTitleEditText.this.getText().toString()));
                        }
                    });
                }
            }
        }
    }

    /**
     * Falls back to the hint when the text is blank, so an empty field is sized by how many lines
     * its hint takes.
     */
    private String getString() {
        String text = getText().toString();
        if(!StringUtil.isNotBlank(text)){
            text = mHintString;
        }
        return text;
    }

    //当前字号是否与行数对应的字号一致
    private boolean isFitTextSize(int lineCount) {
        // Exact float comparison holds because both sizes are applied through setTextSize in
        // pixels from these same fields.
        if (lineCount < MAX_LINES_LIMIT) {
            return getTextSize() == mDefaultFontSize;
        }
        return getTextSize() == mSmallTextSize;
    }

    /**
     * Each call with false adds another watcher; true only enables the onMeasure path.
     */
    public void setAutoFitTextSize(boolean isAutoFitTextSize) {
        mIsAutoFitTextSize = isAutoFitTextSize;
        if (!mIsAutoFitTextSize) {
            this.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override public void afterTextChanged(Editable editable) {
                    if (mHasMeasure) {
                        resizeTextSize();
                    }
                }
            });
        }
    }


    /**
     * Decides the new size from the line count and the edit direction. On the edit that first
     * reaches three lines at the default size, the previous length is recorded with the default
     * size. Every edit at three or more lines records the current length with the small size.
     * Deleting back to one line at the small size restores the default. On any deletion, the
     * recorded entries override this choice. Example: typing to 30 characters fits, and character
     * 31 wraps, which records (30, default) and (31, small). Deleting to 29 consumes both entries
     * and returns the default size.
     */
    private void resizeTextSize() {
        this.post(new Runnable() {
            @Override public void run() {
                //当前文字的size
                float currentTextSize = getTextSize();
                //对比是增是减-当前行数与文字长度
                mAutoCurrentLineCount = getLineCount();
                int currentTextLength = getText().length();
                if (currentTextLength > mAutoLastTextLength) {
                    mIsMinus = false;
                } else {
                    mIsMinus = true;
                }
                // if max line，记录文字输入的长度
                if (mAutoLastLineCount < MAX_LINES_LIMIT && mAutoCurrentLineCount >= MAX_LINES_LIMIT && mCurrentTextSize == mDefaultFontSize) {
                    PositionTextSize positionTextSize = new PositionTextSize();
                    positionTextSize.textSize = mCurrentTextSize;
                    //是要在上一次文字长度之上
                    positionTextSize.textLength = mAutoLastTextLength;
                    mPositionTextSizeList.add(positionTextSize);
                }
                // update last info
                mAutoLastTextLength = currentTextLength;
                mAutoLastLineCount = mAutoCurrentLineCount;
                float textSize = currentTextSize;
                // 达到 MAX_LINES，显示的文字被缩小
                if (mAutoCurrentLineCount >= MAX_LINES_LIMIT) {
                    textSize = mSmallTextSize;
                    PositionTextSize positionTextSize = new PositionTextSize();
                    positionTextSize.textSize = mSmallTextSize;
                    positionTextSize.textLength = currentTextLength;
                    mPositionTextSizeList.add(positionTextSize);
                } else if (mIsMinus && mAutoCurrentLineCount == 1 && currentTextSize == mSmallTextSize) {
                    textSize = mDefaultFontSize;
                    PositionTextSize positionTextSize = new PositionTextSize();
                    positionTextSize.textSize = mDefaultFontSize;
                    positionTextSize.textLength = currentTextLength;
                    mPositionTextSizeList.add(positionTextSize);
                }
                if(mIsMinus){
                    textSize = findPositionTextSize(currentTextLength);
                }
                // A zero from findPositionTextSize means no recorded length exceeded the current
                // one, so the size stays as it is.
                if (textSize != currentTextSize && textSize > 0) {
                    mCurrentTextSize = textSize;
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
        });
    }

    /**
     * Walks from the end and removes every entry longer than the current length, returning the
     * size of the earliest such entry, or 0 if there is none. The backwards walk keeps the indices
     * of entries not yet visited valid after each removal.
     */
    private float findPositionTextSize(int currentTextLength) {
        float textSize = 0;
        for (int i = mPositionTextSizeList.size() - 1; i >= 0; i--) {
            if (mPositionTextSizeList.get(i).textLength > currentTextLength) {
                PositionTextSize positionTextSize = mPositionTextSizeList.get(i);
                textSize = positionTextSize.textSize;
                mPositionTextSizeList.remove(positionTextSize);
            }
        }
        return textSize;
    }

    public void setEditMaxLineLimit() {
        //单词首字母大写, 超出最大行数时删除新输入的字符
        this.addTextChangedListener(new TextWatcher() {
            String lastText;
            int removeIndex;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // removeIndex is only updated while the text exceeds three lines. For an ordinary
                // insert it is the last inserted character, for example typing one character at
                // position 10 gives 10. A replacement starting at 0 is treated separately, and
                // re-setting the text last produced by the trimming moves the index back by one.
                if (getLineCount() > MAX_LINES_LIMIT) {
                    if (before > 0 && start == 0) {
                        if (s.toString().equals(lastText)) {
                            removeIndex--;
                        } else {
                            removeIndex = count - 1;
                        }
                    } else {
                        removeIndex = start + count - 1;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Read before any setText below, so it reflects the text as typed.
                int lineCount = getLineCount();
                String ss = s.toString();
                //将输入的单词首字母大写
                String capitalizeString =
                        TextCapitalizer.capitalizeWords(ss);
                //大小写问题，若修改过就刷新整个界面
                if (!StringUtil.isEqual(ss, capitalizeString)) {
                    int selection = getSelectionEnd();
                    setText(capitalizeString);

                    // Keeps the restored cursor within 0 to the new length.
                    if (selection < 0) {
                        selection = 0;
                        //异常情况下
                    } else if (selection > getText().length()) {
                        selection = getText().length();
                    }
                    setSelection(selection);
                }
                //最大行数限制
                if (lineCount > MAX_LINES_LIMIT && getTextSize() == mSmallTextSize) {
                    if (removeIndex >= 0) {
                        if (capitalizeString == null) {
                            capitalizeString = s.toString();
                        }
                        // Example: "abcd" with removeIndex 2 becomes "abd", and the cursor goes to
                        // index 2.
                        lastText = capitalizeString.substring(0, removeIndex)
                                + capitalizeString.substring(removeIndex + 1);
                        setText(lastText);
                        setSelection(removeIndex);
                    }
                }
            }
        });
    }

    /**
     * Shared by the max-lines setting, both sizing paths and the ellipsize width.
     */
    private static final int MAX_LINES_LIMIT = 3;
    /**
     * Computed on first use and kept afterwards; example: width 600 with 20 px padding on each
     * side gives (600 - 40) * 3 = 1680 px.
     */
    private int mAvailableTextWidth;

    /**
     * Approximates three lines as one line three widths long, so the cut point is based on total
     * text width rather than on actual line breaks.
     */
    private String ellipsize(String text){
        TextPaint textPaint = getPaint();
        if (mAvailableTextWidth <= 0) {
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            mAvailableTextWidth = (getWidth() - paddingLeft - paddingRight) * MAX_LINES_LIMIT;
        }
        return (String) TextUtils.ellipsize(text, textPaint, mAvailableTextWidth, TextUtils.TruncateAt.END);
    }

    /**
     * Stores the capitalized text and resets to the default size when it differs from the last
     * measured string, so the next measure picks the size again. Non-empty text gets the saved
     * gravity, keyword spans and a cursor at the end. Empty text is centered and shows the stored
     * hint parsed as HTML.
     */
    public void setTextString(String textString){
        mTextString = TextCapitalizer.capitalizeWords(textString);

        //文字变化时重置字号
        if(!StringUtil.isEqual(mMeasureString, mTextString)){
            mCurrentTextSize = mDefaultFontSize;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultFontSize);
        }

        if (!TextUtils.isEmpty(mTextString)) {
            updateTextGravity();
            setText(getSpannableString(mTextString));
            if(getText() != null){
                setSelection(getText().length());
            }
        } else {
            setGravity(Gravity.CENTER);
            setText("");
            setHint(StringUtil.isNotEmpty(mHintString) ? Html.fromHtml(mHintString) : "");
        }
    }

    /**
     * The stored hint is also what getString measures when the text is blank.
     */
    public void setHintString(String hintString){
        mHintString = hintString;
        setHint(mHintString);
    }

    public String getTextString(){
        return mTextString;
    }

    public String getHintString(){
        return mHintString;
    }

    /**
     * Text length paired with the font size recorded at that length.
     */
    public final class PositionTextSize {
        int textLength;
        float textSize;
    }

    /**
     * Re-applies the spans to the current text right away; blank text is left untouched.
     */
    public void setKeywordEffect(boolean enableKeywordEffect) {
        mEnableKeywordEffect = enableKeywordEffect;
        String currentText = getText().toString();
        if(!StringUtil.isBlank(currentText)){
            setText(getSpannableString(currentText));
        }
        invalidate();
    }

    public boolean getKeywordEffect() {
        return mEnableKeywordEffect;
    }

    /**
     * Returns null for blank content. Each keyword is lowercased, wrapped in word boundaries and
     * matched against the lowercased content, and every match is colored with the theme color.
     * Example: keyword "wow" colors "WOW" in "so WOW" but nothing in "wowza".
     */
    private SpannableStringBuilder getSpannableString(String content) {
        SpannableStringBuilder ss = null;
        if(!StringUtil.isBlank(content)){
            ss = new SpannableStringBuilder(content);
            if( mEnableKeywordEffect && mTitleKeywordArray != null && mTitleKeywordArray.length != 0){
                int color = getResources().getColor(R.color.lf_biu_theme_color);
                for(int i=0, size = mTitleKeywordArray.length; i<size; i++){
                /* 按整词匹配关键词，关键词与内容都转为小写后比较 */
                    String re = "\\b(" + mTitleKeywordArray[i].toLowerCase() + ")\\b";
                    Matcher matcher = Pattern.compile(re).matcher(content.toLowerCase());
                    while (matcher.find()) {
                        // Inclusive on both ends, so text typed at either edge of a match takes
                        // its color too.
                        ss.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
        return ss;
    }

    /**
     * Static, so setTextGravity on one instance changes what updateTextGravity applies on every
     * instance.
     */
    private static int sTextGravity = Gravity.CENTER;
    public void setTextGravity(int gravity){
        sTextGravity = gravity;
        setGravity(gravity);
        invalidate();
    }

    public void updateTextGravity(){
        setGravity(sTextGravity);
        invalidate();
    }

    public int getTextGravity(){
        return sTextGravity;
    }
}
