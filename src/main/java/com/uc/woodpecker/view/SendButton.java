/*
 * Builds a submit button as a centered horizontal row of a loading icon and a title. initRes
 * creates each child once, hides the icon and shows mTitle. SetLoadingState swaps in the uploading
 * title, shows and spins the icon, and disables the button. setNormalState undoes each of those
 * steps.
 */
package com.uc.woodpecker.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.woodpecker.ResourceIds;

public class SendButton extends LinearLayout{
    private Context mContext;
    /**
     * Idle and uploading titles: the constructor sets mTitle from its title argument, and
     * setTitleOnUploading sets mTitleOnUploading.
     */
    private String mTitle = "提交";
    private String mTitleOnUploading = "正在提交中...";
    private ImageView mIconView;
    private TextView mTitleView;

    public SendButton(Context context, String title, String titleOnUploading){
        super(context);
        this.mContext = context;
        initRes(mContext, title, titleOnUploading);
    }

    public void setTitleOnUploading(String title){
        mTitleOnUploading = title;
    }


    private void initRes(Context context, String  title, String titleOnUploading){
        mTitle = title;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundDrawable(getResources().getDrawable(ResourceIds.DrawableRes.pecker_send_btn_selector));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = getResources().getDimensionPixelSize(ResourceIds.Dimen.pecker_functionbtn_loading_icon_margin_right);

        // The null checks let initRes run again without adding a second icon or title view.
        if(mIconView == null){
            mIconView = new ImageView(context);
            addView(mIconView);
        }
        mIconView.setLayoutParams(lp);
        // The icon stays hidden until SetLoadingState.
        mIconView.setVisibility(View.GONE);


        if(mTitleView == null){
            mTitleView = new TextView(context);
            addView(mTitleView);
        }
        mTitleView.setText(mTitle);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(ResourceIds.Dimen.pecker_input_common_textsize));
        mTitleView.setTextColor(getResources().getColor(ResourceIds.ColorRes.bugs_reportor_commit_btn_text));
    }

    public void SetLoadingState(){
        mTitleView.setText(mTitleOnUploading);
        mIconView.setVisibility(View.VISIBLE);
        mIconView.startAnimation(AnimationUtils.loadAnimation(mContext, ResourceIds.Anim.pecker_icon_loading_rotate));
        // Disabled and unclickable, so taps are ignored until setNormalState.
        setEnabled(false);
        setClickable(false);
    }

    public void setNormalState(){
        setEnabled(true);
        setClickable(true);
        // clearAnimation stops the rotation before the icon is hidden.
        mIconView.clearAnimation();
        mIconView.setVisibility(View.GONE);
        mTitleView.setText(mTitle);
        mTitleView.setVisibility(View.VISIBLE);
    }

    public String getTitle(){
        return mTitle;
    }

    /**
     * Updates both the stored title and the visible text, so setNormalState later shows this title
     * too.
     */
    public void setTitle(String title){
        mTitle =title;
        mTitleView.setText(mTitle);
    }


}
