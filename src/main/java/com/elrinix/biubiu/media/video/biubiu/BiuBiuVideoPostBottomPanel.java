/*
 * Bottom panel for posting a video, whose children all come from a layout resource inflated into
 * it. Each of the four constructors passes its arguments to RelativeLayout and then inflates that
 * layout, so the panel gets the same content whether it is built in code or from XML.
 */
package com.elrinix.biubiu.media.video.biubiu;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.elrinix.biubiu.media.video.R;

public class BiuBiuVideoPostBottomPanel extends RelativeLayout {

    public BiuBiuVideoPostBottomPanel(Context context) {
        super(context);
        initView(context);
    }

    public BiuBiuVideoPostBottomPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BiuBiuVideoPostBottomPanel(Context context, @Nullable AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Available only from API 21, matching the four-argument RelativeLayout constructor it calls.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BiuBiuVideoPostBottomPanel(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the inflated views are added as children of this panel.
        LayoutInflater.from(context).inflate(R.layout.biubiu_vdieo_post_panel, this, true);
    }


}
