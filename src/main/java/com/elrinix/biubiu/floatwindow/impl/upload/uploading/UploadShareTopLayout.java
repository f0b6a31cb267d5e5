/*
 * Horizontal row of share icons for one card. The icons are built once at construction from the
 * ShareTargets available list. Clicks go through ThrottledClickListener to onClick, which maps
 * each icon's tag to a menu key, shares either through the listener's video-file path or directly
 * through ShareController, and then reports the key to the listener. setCardBean supplies the
 * entity passed to ShareController; until it is called that entity is null.
 */
package com.elrinix.biubiu.floatwindow.impl.upload.uploading;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.menu.ShareContent;
import com.elrinix.biubiu.base.share.ShareController;
import com.elrinix.biubiu.base.share.ShareEntity;
import com.elrinix.biubiu.base.share.ShareTargets;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.post.view.ThrottledClickListener;
import com.elrinix.biubiu.ugc.utils.CardConverter;
import com.elrinix.common.util.device.DisplayUtil;

import java.util.List;

public class UploadShareTopLayout extends LinearLayout implements View.OnClickListener {
    private ShareContent.IShareClickListener mShareClickListener;
    private ShareEntity mShareDataEntity;

    public UploadShareTopLayout(Context context) {
        super(context);
        init();
    }

    public UploadShareTopLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UploadShareTopLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setOrientation(HORIZONTAL);
        initShareItem();
    }

    private void initShareItem(){
        // An empty list gives two icons, the first item and "CopyLink"; otherwise up to four names
        // are offered and filtered in addShareItem.
        List<String> availables = ShareTargets.getAvailableTargets();
        if (availables.size() == 0) {
            addShareItem(availables, "Whatsapp");
            addShareItem(availables, "CopyLink");
        } else {
            addShareItem(availables, "Whatsapp");
            addShareItem(availables, "Facebook");
            addShareItem(availables, "Instagram");
            addShareItem(availables, "Twitter");
        }
    }

    private void addShareItem(List<String> availables, String name){
        // "CopyLink" and the first item skip the availability check and always appear; any other
        // name must be in the list, so if only one of the others is available the row has two
        // icons.
        if (!"CopyLink".equalsIgnoreCase(name) && !"Whatsapp".equalsIgnoreCase(name)) {
            if (!availables.contains(name)) {
                return;
            }
        }

        ImageView iv = new ImageView(getContext());
        // The tag is the name read back in onClick; that switch is case-sensitive while this check
        // is not, so names must be passed with the exact spelling of the case labels.
        iv.setTag(name);
        // Each icon gets its own ThrottledClickListener wrapping this layout.
        iv.setOnClickListener(new ThrottledClickListener(this));

        int size = DisplayUtil.dpToPx(28.0F);
        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = DisplayUtil.dpToPx(16.0F);
        // A name with no case here is still added, without an image; every call in this class
        // passes one of these five names.
        switch (name) {
            case "CopyLink":
                iv.setImageResource(R.drawable.share_copy_link);
                break;
            case "Facebook":
                iv.setImageResource(R.drawable.share_facebook);
                break;
            case "Instagram":
                iv.setImageResource(R.drawable.share_instagram);
                break;
            case "Twitter":
                iv.setImageResource(R.drawable.share_twitter);
                break;
            case "Whatsapp":
                iv.setImageResource(R.drawable.share_whatsapp);
                break;
        }

        addView(iv, layoutParams);
    }

    public void setCardBean(CardBean cardBean, String sourceTag){
        mShareDataEntity = CardConverter.toShareBean(cardBean, sourceTag);
    }


    @Override
    public void onClick(View v) {
        // key is the menu key passed to ShareController and then reported to the listener.
        int key;
        if (v.getTag() != null) {
            switch ((String) v.getTag()) {
                case "Whatsapp":
                    if (mShareClickListener != null) {
                        // Keys 101 and 109 go through the listener's video-file share when one is
                        // set, and fall back to a direct share of the card otherwise.
                        mShareClickListener.onShareByVideoFile(101);
                    } else {
                        ShareController.getInstance().share(getContext(), 101, mShareDataEntity);
                    }
                    key = 101;
                    break;
                case "Facebook":
                    ShareController.getInstance().share(getContext(), 100, mShareDataEntity);
                    key = 100;
                    break;
                case "Instagram":
                    if (mShareClickListener != null) {
                        mShareClickListener.onShareByVideoFile(109);
                    } else {
                        ShareController.getInstance().share(getContext(), 109, mShareDataEntity);
                    }
                    key = 109;
                    break;
                case "Twitter":
                    ShareController.getInstance().share(getContext(), 102, mShareDataEntity);
                    key = 102;
                    break;
                case "CopyLink":
                    ShareController.getInstance().share(getContext(), 110, mShareDataEntity);
                    key = 110;
                    break;
                default:
                    key = 0;
                    break;
            }

            // After sharing, the listener is told the key, e.g. tapping "CopyLink" shares with 110
            // and then calls onShareItemClick(110); an unknown tag leaves key at 0 and notifies no
            // one.
            if (key > 0 && mShareClickListener != null) {
                mShareClickListener.onShareItemClick(key);
            }
        }
    }

    /**
     * Also decides how onClick routes keys 101 and 109, so it should be set before the first
     * click.
     */
    public void setShareClickListener(ShareContent.IShareClickListener shareClickListener){
        mShareClickListener = shareClickListener;
    }
}
