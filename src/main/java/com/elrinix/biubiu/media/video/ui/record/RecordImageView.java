/*
 * An ImageView for recording-screen buttons whose icon, background and horizontal padding come
 * from one of five view types. The type is read from the helper_image_view_type attribute, with
 * music as the default, or set later through setViewType. setVisibility is overridden so the music
 * and upload types always stay hidden, and setEnabled dims the view to 60 percent alpha when
 * disabled.
 */
package com.elrinix.biubiu.media.video.ui.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elrinix.biubiu.media.video.R;

@SuppressLint("AppCompatCustomView")
public class RecordImageView extends ImageView {

    public static final int VIEW_TYPE_MUSIC = 0; // 音乐
    public static final int VIEW_TYPE_UPLOAD = 1; // 上传
    public static final int VIEW_TYPE_DELETE = 2; // 删除
    public static final int VIEW_TYPE_BACK = 3; // 后退
    public static final int VIEW_TYPE_COMPLETE = 4; // 完成

    /**
     * Read by setVisibility, which is why setViewType assigns it before requesting visibility.
     */
    private int mViewType = VIEW_TYPE_MUSIC;

    public RecordImageView(Context context) {
        this(context, null, 0);
    }

    public RecordImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads the type from XML, falling back to music, then recycles the array as TypedArray
        // requires.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RecordImageView, defStyleAttr,
                0);
        mViewType = typedArray.getInt(R.styleable
                .RecordImageView_helper_image_view_type, VIEW_TYPE_MUSIC);
        typedArray.recycle();

        setViewType(mViewType);
    }


    /**
     * Each known type sets its icon and a background: none for music, upload and delete, and a
     * circle for back and complete. It also sets zero left and right padding while keeping top and
     * bottom. An unknown type leaves the image unchanged but still asks to be visible.
     */
    public void setViewType(int viewType) {
        mViewType = viewType;
        // Goes through the override below, so for music or upload this actually hides the view.
        setVisibility(View.VISIBLE);
        switch (mViewType) {
            case VIEW_TYPE_MUSIC:
                setImageResource(R.drawable.lf_ic_record_music);
                setBackgroundDrawable(null);
                setPadding(0, getPaddingTop(), 0, getPaddingBottom());
                break;
            case VIEW_TYPE_UPLOAD:
                setImageResource(R.drawable.lf_video_record_icon_gallery);
                setBackgroundDrawable(null);
                setPadding(0, getPaddingTop(), 0, getPaddingBottom());
                break;
            case VIEW_TYPE_DELETE:
                setImageResource(R.drawable.lf_biu_record_delete);
                setBackgroundDrawable(null);
                setPadding(0, getPaddingTop(), 0, getPaddingBottom());
                break;
            case VIEW_TYPE_BACK:
                setImageResource(R.drawable.lf_video_toolbar_icon_back_left);
                setBackgroundResource(R.drawable.lf_biu_video_btn_circle_bg_drawable);
                setPadding(0, getPaddingTop(), 0, getPaddingBottom());
                break;
            case VIEW_TYPE_COMPLETE:
                setImageResource(R.drawable.lf_biu_video_record_next);
                setBackgroundResource(R.drawable.lf_biu_video_btn_circle_bg_drawable);
                setPadding(0, getPaddingTop(), 0, getPaddingBottom());
            default:
                break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Music and upload ignore the requested value and are forced to GONE.
        if (mViewType == VIEW_TYPE_MUSIC) {
            super.setVisibility(View.GONE);
        } else if (mViewType == VIEW_TYPE_UPLOAD) {
            super.setVisibility(View.GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Example: disabled gives alpha 0.6, and enabled restores 1.0.
        setAlpha(enabled ? 1.0F : 0.6F);
    }

    public int getViewType() {
        return mViewType;
    }
}
