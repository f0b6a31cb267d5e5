/*
 * Turns parsed card beans into CardEntity records, stamping each with the source key, group id and
 * language given once to the constructor. convertJson parses a JSON array into CardBean objects
 * and hands that list to convertList, which runs convertBean on each element through
 * CollectionUtil.convertAll. convertBean copies the item id, item type and style type, and keeps
 * the bean itself on the entity.
 */
package com.elrinix.biubiu.features.base.card;

import android.support.annotation.NonNull;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.datasource.CardDataType;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.xlib.json.JsonUtils;

import java.util.List;

public final class CardEntityConverter {
    private CardDataSourceType sourceType;
    private String groupId;
    private String lang;

    public CardEntityConverter(CardDataSourceType sourceType, String groupId, String lang) {
        this.sourceType = sourceType;
        this.groupId = groupId;
        this.lang = lang;
    }

    public final List<CardEntity> convertList(@NonNull final CardDataType type,
                                              List<CardBean> list) {
        return CollectionUtil.convertAll(list, new CollectionUtil.ElementConverter() {
            @Override
            public Object convert(Object from) {
                return convertBean(type, (CardBean) from);
            }
        }, false);
    }

    /**
     * A null bean yields null rather than an empty entity.
     */
    public final CardEntity convertBean(@NonNull CardDataType type, CardBean from) {
        CardEntity to = null;
        if (from != null) {
            to = new CardEntity();
            // When type is null the entity keeps whatever default data type CardEntity gives it.
            if (type != null) {
                to.setDataType(type);
            }
            to.setSourceType(sourceType.key);
            to.setGroupId(groupId);
            to.setItemId(from.getId());
            to.setLang(lang);
            to.setItemType(from.getItemType());
            to.setStyleType(from.getStyleType());
            to.setCardBean(from);
        }
        return to;
    }

    public final List<CardEntity> convertJson(@NonNull CardDataType type, String json) {
        return convertList(type, JsonUtils.fromJsonList(json, CardBean.class));
    }
}
