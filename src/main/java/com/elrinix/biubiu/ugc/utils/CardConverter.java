/*
 * Static mappers from card beans to share and interaction entities. toShareBean returns null for a
 * null card and always tags the result as type video. It leaves thumbUrl unset when the card has
 * no video. toInteractData never returns null: a missing card, card bean or author info just
 * leaves the matching fields unset, so a null card yields an empty entity.
 */
package com.elrinix.biubiu.ugc.utils;

import com.elrinix.biubiu.base.share.ShareEntity;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.bean.VideoBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataEntity;

public final class CardConverter {

    public static ShareEntity toShareBean(CardBean cardBean, String origin) {
        if (cardBean == null) {
            return null;
        }
        ShareEntity shareBean = new ShareEntity();
        shareBean.title = cardBean.getTitle();
        shareBean.id = cardBean.getId();
        shareBean.origin = origin;
        VideoBean videoBean = cardBean.getVideo();
        if (videoBean != null) {
            shareBean.thumbUrl = videoBean.getThumbUrl();
        }
        shareBean.content = cardBean.getContent();
        shareBean.type = "video";
        return shareBean;
    }

    public static InteractDataEntity toInteractData(CardEntity card) {
        InteractDataEntity entity = new InteractDataEntity();
        if (card != null) {
            entity.setRecoId(card.getRecoId());
            entity.setSourceType(card.getSourceType());
            CardBean cardBean = card.getCardBean();
            if (cardBean != null) {
                entity.setId(cardBean.getId());
                entity.setInteractBean(cardBean.getInteract());
                if (cardBean.getCpInfo() != null) {
                    entity.setAuthorId(cardBean.getCpInfo().getId());
                }
            }
        }
        return entity;
    }
}
