/*
 * Holds the bottom-bar views and data for one video card. The owning card fills the fields after
 * construction rather than passing them in. A click on the emoji button goes to a listener
 * supplied by the owner. A click on the menu button builds a VideoPageMenuDialog from the bound
 * cardBean's author and related info, adds share data and the upload tracker, and shows it.
 * cardBean must be bound before the menu button is clicked.
 */
package com.elrinix.biubiu.features.base.card.video;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.base.util.CountFormatter;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.bean.CpInfoBean;
import com.elrinix.biubiu.features.base.card.bean.RelatedBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.videopage.view.VideoPageMenuDialog;
import com.elrinix.biubiu.floatwindow.impl.upload.share.VideoShareHandler;
import com.elrinix.biubiu.ugc.utils.CardConverter;

/**
 * 自定义的底部栏
 */
public final class CardActionBar extends CardContextBase<CardEntity> implements View.OnClickListener {

    CardBean cardBean;
    CardEntity cardEntity;

    View.OnClickListener emojiClickListener;
    VideoPageMenuDialog.IMenuActionCallback menuCallback;

    TextView emojiCountView;
    String spm;

    ImageView menuButton;

    View bottomBar;
    View emojiButton;

    /**
     * Created once per bar and rebound to the current entity, context and spm on every bind of the
     * owning card.
     */
    final VideoShareHandler uploadTracker;

    public CardActionBar(Context context) {
        super(context);
        uploadTracker = new VideoShareHandler();
    }

    /**
     * Does nothing until emojiCountView has been assigned.
     */
    final void showPlayCount(long voteCount) {
        if (emojiCountView != null) {
            emojiCountView.setText(CountFormatter.format(voteCount));
        }
    }

    @Override
    public final void onClick(View view) {
        if (view == emojiButton) {
            if (emojiClickListener != null) {
                emojiClickListener.onClick(view);
            }
        } else if (view == menuButton) {
            CpInfoBean cpInfo = cardBean.getCpInfo();
            RelatedBean relatedBean = cardBean.getRelated();

            // A missing author gives an empty user id; a missing related item leaves the challenge
            // id and title null.
            String uid = cpInfo == null ? "" : cpInfo.getId();
            String relatedId = null;
            String relatedName = null;
            if (relatedBean != null) {
                relatedId = relatedBean.getId();
                relatedName = relatedBean.getTitle();
            }

            VideoPageMenuDialog.ItemInfo itemInfo = new VideoPageMenuDialog.ItemInfo();
            itemInfo.userId = uid;
            itemInfo.challengeId = relatedId;
            itemInfo.challengeTitle = relatedName;
            itemInfo.itemId = cardBean.getId();
            // The spm key serves as the dialog's source, its page name and the share data's spm.
            itemInfo.source = spm;

            VideoPageMenuDialog menuDialog = new VideoPageMenuDialog(context, itemInfo);
            menuDialog.pageName = spm;

            menuDialog.setShareData(CardConverter.toShareBean(cardBean, spm));
            menuDialog.setShareListener(uploadTracker);

            menuDialog.show();
            menuDialog.actionCallback = menuCallback;
        }
    }
}
