/*
 * A horizontally scrolling row of share buttons that sends each tap either to ShareController or
 * to an optional IShareClickListener. After inflation the button layouts are found and bound, and
 * their visibility is set from ShareTargets.getAvailableTargets(). A tap maps its layout to a
 * share-target id and runs that share. It then reports the id through onShareItemClick. The
 * WhatsApp and Instagram buttons hand off to onShareByVideoFile when a listener exists.
 * setShareData should be called before any tap, since every ShareController call passes the stored
 * entity.
 */
package com.elrinix.biubiu.base.menu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.share.ShareController;
import com.elrinix.biubiu.base.share.ShareEntity;
import com.elrinix.biubiu.base.share.ShareTargets;
import com.elrinix.biubiu.base.toast.ToastDispatcher;

import java.util.List;

public class ShareContent extends HorizontalScrollView implements View.OnClickListener {

    private RelativeLayout mFbShareLayout;
    private RelativeLayout mTwitterShareLayout;
    private RelativeLayout mWhatsappShareLayout;
    private RelativeLayout mInstagramShareLayout;
    private RelativeLayout mCopyLinkShareLayout;
    private RelativeLayout mMoreShareLayout;
    /**
     * Set only by enableApp. It decides whether a WhatsApp tap shares or just shows the "no
     * WhatsApp" toast.
     */
    private boolean mWhatsappInstalled = false;
    private ShareEntity mShareDataEntity;
    private IShareClickListener mShareClickListener;

    public ShareContent(@NonNull Context context) {
        super(context);
    }

    public ShareContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setShareClickListener(IShareClickListener shareClickListener) {
        mShareClickListener = shareClickListener;
    }

    public void setShareData(ShareEntity shareData) {
        mShareDataEntity = shareData;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        // Must follow initView, because enableApp dereferences the layout fields that initView
        // assigns.
        enableApp(ShareTargets.getAvailableTargets());
    }

    private void initView() {
        mFbShareLayout = findViewById(R.id.rl_fb_share_container);
        mTwitterShareLayout = findViewById(R.id.rl_fb_twitter_container);
        mWhatsappShareLayout = findViewById(R.id.rl_whatsapp_share_container);
        mInstagramShareLayout = findViewById(R.id.rl_ins_share_container);
        mCopyLinkShareLayout = findViewById(R.id.rl_copy_link_container);
        mMoreShareLayout = findViewById(R.id.rl_more_share_container);

        mFbShareLayout.setOnClickListener(this);
        mTwitterShareLayout.setOnClickListener(this);
        mWhatsappShareLayout.setOnClickListener(this);
        mInstagramShareLayout.setOnClickListener(this);
        mCopyLinkShareLayout.setOnClickListener(this);
        mMoreShareLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays 0 when the view matches none of the six layouts, so the closing listener callback
        // is skipped.
        int shareId = 0;
        if (v == mFbShareLayout) {
            ShareController.getInstance().share(this.getContext(),
                    100, mShareDataEntity);
            shareId = 100;
        } else if (v == mTwitterShareLayout) {
            ShareController.getInstance().share(this.getContext(), 102,
                    mShareDataEntity);
            shareId = 102;
        } else if (v == mWhatsappShareLayout) {
            // The WhatsApp button is always shown, so a missing app is handled here: a toast
            // appears and the method returns before onShareItemClick.
            if (!mWhatsappInstalled) {
                ToastDispatcher.showShort(this.getContext(),
                        getContext().getString(R.string.share_no_whatsapp_tips));
                return;
            }
            // With a listener present the listener takes over and ShareController is not called.
            // For example, a WhatsApp tap with a listener set calls onShareByVideoFile(101) and
            // then onShareItemClick(101).
            if (mShareClickListener != null) {
                mShareClickListener.onShareByVideoFile(101);
            } else {
                ShareController.getInstance().share(this.getContext(), 101,
                        mShareDataEntity);
            }
            shareId = 101;
        } else if (v == mInstagramShareLayout) {
            if (mShareClickListener != null) {
                mShareClickListener.onShareByVideoFile(109);
            } else {
                ShareController.getInstance().share(this.getContext(),
                        109, mShareDataEntity);
            }
            shareId = 109;
        } else if (v == mCopyLinkShareLayout) {
            ShareController.getInstance().share(this.getContext(),
                    110, mShareDataEntity);
            shareId = 110;
        } else if (v == mMoreShareLayout) {
            ShareController.getInstance().share(this.getContext(),
                    107, mShareDataEntity);
            shareId = 107;
        }

        // Every matched layout sets a positive id, so the listener hears about each completed tap,
        // including those already handed to onShareByVideoFile.
        if (shareId > 0 && mShareClickListener != null) {
            mShareClickListener.onShareItemClick(shareId);
        }
    }

    /**
     * Target names are matched by exact string equality against the list. A list holding only
     * "Twitter" shows Twitter, WhatsApp and copy-link, hides Facebook and Instagram, and marks
     * WhatsApp as not installed.
     */
    public void enableApp(List<String> availableTargets) {
        mFbShareLayout.setVisibility(availableTargets.contains("Facebook") ? View.VISIBLE
                : View.GONE);
        mTwitterShareLayout.setVisibility(availableTargets.contains("Twitter")
                ? View.VISIBLE : View.GONE);
        // WhatsApp stays visible even when absent; its availability is recorded in
        // mWhatsappInstalled for onClick instead.
        mWhatsappShareLayout.setVisibility(View.VISIBLE);
        mWhatsappInstalled = availableTargets.contains("Whatsapp");
        mInstagramShareLayout.setVisibility(availableTargets.contains("Instagram")
                ? View.VISIBLE : View.GONE);
        // The "more" layout's visibility is not changed here and keeps its inflated state.
        mCopyLinkShareLayout.setVisibility(View.VISIBLE);
    }

    public interface IShareClickListener {
        void onShareItemClick(int shareId);
        void onShareByVideoFile(int shareToTarget);
    }
}
