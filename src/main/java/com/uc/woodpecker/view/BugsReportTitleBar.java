/*
 * A title bar with a back button on the left and a send text on the right. Both report clicks
 * through one listener, keyed by view id. The constants serve as those view ids, and onClick
 * passes the clicked view's id on so the receiver can tell the views apart. updateSendText
 * switches the send text between a clickable commit state and a non-clickable in-progress state.
 */
package com.uc.woodpecker.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.woodpecker.ResourceIds;

public class BugsReportTitleBar extends RelativeLayout implements View.OnClickListener {

    /**
     * These serve as view ids. Only ID_UPLOAD and ID_BACK_VIEW are assigned to views here, so only
     * those two ids reach the listener.
     */
    public static final int ID_UPLOAD = 0;
    public static final int ID_BACK_VIEW = 1;
    public static final int ID_MORE_VIEW = 2;
    public static final int ID_COMMENT_VIEW = 3;


    private ITitleBarListener mListener;
    private BackActionButton mBackActionButton;
    private TextView mSendText;

    public BugsReportTitleBar(Context context) {
        super(context);
        initView();
        updateResources();
    }

    public void updateSendText(boolean enable) {
        // setOnClickListener made the view clickable, so passing false here is what stops clicks
        // while committing; true restores the commit label and the title color.
        mSendText.setClickable(enable);
        if (enable) {
            mSendText.setText(getResources().getString(
                    ResourceIds.StringRes.pecker_commit));
            mSendText.setTextColor(getResources().getColor(
                    ResourceIds.ColorRes.defaultwindow_title_text_color));
        } else {
            mSendText.setText(getResources().getString(
                    ResourceIds.StringRes.pecker_commiting));
            mSendText.setTextColor(getResources().getColor(
                    ResourceIds.ColorRes.pecker_window_input_tips_text_color));
        }
    }

    public void changeCommentIconVisibility(int visibility) {
    }

    private void initView() {

        //--返回
        RelativeLayout.LayoutParams backLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        backLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLP.addRule(RelativeLayout.CENTER_VERTICAL);

        mBackActionButton = new BackActionButton(getContext());
        // This id is what onClick forwards, so the listener sees ID_BACK_VIEW for a back tap.
        mBackActionButton.setId(ID_BACK_VIEW);
        mBackActionButton.setOnClickListener(this);
        addView(mBackActionButton, backLP);

        //--发送按钮
        RelativeLayout.LayoutParams sendTextLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        sendTextLP.addRule(RelativeLayout.CENTER_VERTICAL);
        sendTextLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sendTextLP.setMargins(0, 0, getResources().getDimensionPixelSize(ResourceIds.Dimen.pecker_functionbtn_container_padding_right), 0);

        mSendText = new TextView(getContext());
        mSendText.setText(getResources().getString(
                ResourceIds.StringRes.pecker_commit));
        mSendText.setTextColor(getResources().getColor(
                ResourceIds.ColorRes.defaultwindow_title_text_color));
        // The resource size is already in pixels, so PX units keep it from being scaled again as
        // sp.
        mSendText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(ResourceIds.Dimen.pecker_title_textsize));
        mSendText.setId(ID_UPLOAD);
        mSendText.setOnClickListener(this);
        addView(mSendText, sendTextLP);

        //--更多
        RelativeLayout.LayoutParams moreLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        moreLP.addRule(RelativeLayout.CENTER_VERTICAL);
        moreLP.addRule(RelativeLayout.LEFT_OF, ID_MORE_VIEW);

    }

    private void updateResources() {
        setBackgroundColor(getContext().getResources().getColor(
                ResourceIds.ColorRes.defaultwindow_title_bg_color));
    }

    public void setTitleBarListener(ITitleBarListener listener) {
        mListener = listener;
    }

    public void setTitleText(String text) {
        mBackActionButton.setTitleText(text);
    }

    @Override
    public void onClick(View view) {
        // Clicks made before a listener is set are dropped.
        if (mListener != null) {
            mListener.onTitleBarActionItemClick(view.getId());
        }
    }
}
