/*
 * Converts between plain CardEntity objects and the cache-table subclass, copying the fields one
 * by one. On the way into the cache, the CardBean is serialised to JSON when no string form is
 * present. On the way out, the JSON is parsed back into a CardBean when no bean is attached. The
 * list helpers skip null elements and return null, not an empty list, for a null or empty
 * argument.
 */
package com.elrinix.biubiu.features.base.card.datasource;

import android.arch.persistence.room.Entity;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

@Entity(tableName = "CacheCardEntity") // If not specify 'tableName', the table name will be class name
public class CacheCardEntity extends CardEntity {

    /**
     * Returns null for null input. Both the bean and its string are set on the copy, so it carries
     * the in-memory object as well as the text.
     */
    public static CacheCardEntity createByCardEntity(CardEntity cardEntity) {
        CacheCardEntity cacheCardEntity = null;
        if (cardEntity != null) {
            cacheCardEntity = new CacheCardEntity();
            cacheCardEntity.setSourceType(cardEntity.getSourceType());
            cacheCardEntity.setGroupId(cardEntity.getGroupId());
            cacheCardEntity.setSortIndex(cardEntity.getSortIndex());
            cacheCardEntity.setLang(cardEntity.getLang());
            cacheCardEntity.setItemId(cardEntity.getItemId());
            cacheCardEntity.setItemType(cardEntity.getItemType());
            cacheCardEntity.setStyleType(cardEntity.getStyleType());

            CardBean cardBean = cardEntity.getCardBean();
            String cardBeanStr = cardEntity.getCardBeanStr();

            // serialize the bean only when no string form exists yet
            if (StringUtil.isEmpty(cardBeanStr) && cardBean != null) {
                cardBeanStr = JsonUtils.toJson(cardEntity.getCardBean(), CardBean.class);
            }

            cacheCardEntity.setCardBean(cardBean);
            cacheCardEntity.setCardBeanStr(cardBeanStr);

            cacheCardEntity.setCardType(cardEntity.getCardType());
            cacheCardEntity.setDataType(cardEntity.getDataType());
            cacheCardEntity.setRecoId(cardEntity.getRecoId());
        }

        return cacheCardEntity;
    }

    /**
     * Example: passing [x, null, y] yields a two-element list in the same order, while passing no
     * entities yields null.
     */
    public static List<CacheCardEntity> createByCardEntityList(CardEntity... cardEntityList) {
        List<CacheCardEntity> result = null;
        if (cardEntityList != null && cardEntityList.length != 0) {
            result = new ArrayList<>();
            for (CardEntity item : cardEntityList) {
                CacheCardEntity cacheCardEntity = createByCardEntity(item);
                if (cacheCardEntity != null) {
                    result.add(cacheCardEntity);
                }
            }
        }
        return result;
    }

    /**
     * Keeps the input order and skips any element that converts to null.
     */
    public static List<CardEntity> createByCacheEntityList(CacheCardEntity... cacheEntityList) {
        List<CardEntity> result = null;
        if (cacheEntityList != null && cacheEntityList.length != 0) {
            result = new ArrayList<>();
            for (CacheCardEntity item : cacheEntityList) {
                CardEntity cardEntity = createByCacheEntity(item);
                if (cardEntity != null) {
                    result.add(cardEntity);
                }
            }
        }
        return result;
    }

    /**
     * The result is itself a CacheCardEntity, typed as CardEntity. cardBeanStr is not set on it,
     * so only the bean, parsed if needed, comes out.
     */
    public static CardEntity createByCacheEntity(CacheCardEntity cacheCardEntity) {
        CardEntity cardEntity = null;
        if (cacheCardEntity != null) {
            cardEntity = new CacheCardEntity();
            cardEntity.setSourceType(cacheCardEntity.getSourceType());
            cardEntity.setGroupId(cacheCardEntity.getGroupId());
            cardEntity.setSortIndex(cacheCardEntity.getSortIndex());
            cardEntity.setLang(cacheCardEntity.getLang());
            cardEntity.setItemId(cacheCardEntity.getItemId());
            cardEntity.setItemType(cacheCardEntity.getItemType());
            cardEntity.setStyleType(cacheCardEntity.getStyleType());

            CardBean cardBean = cacheCardEntity.getCardBean();
            String cardBeanStr = cacheCardEntity.getCardBeanStr();

            // Parsing is skipped when a bean is already attached, so an in-memory bean wins over
            // its stored JSON.
            if (StringUtil.isNotEmpty(cardBeanStr) && cardBean == null) {
                cardBean = JsonUtils.fromJson(cardBeanStr, CardBean.class);
            }

            cardEntity.setCardBean(cardBean);
            cardEntity.setCardType(cacheCardEntity.getCardType());
            cardEntity.setDataType(cacheCardEntity.getDataType());
            cardEntity.setRecoId(cacheCardEntity.getRecoId());
        }

        return cardEntity;
    }
}
