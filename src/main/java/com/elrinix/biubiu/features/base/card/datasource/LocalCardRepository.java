/*
 * Persists one card group in the personal database and counts how many cards it holds, so tail
 * appends stop once capacity is reached. Cards are stored with their CardBean as JSON. insert
 * serializes each bean into cardBeanStr before writing and then blanks that string in memory.
 * queryAll parses the JSON back into a bean for any entity that does not have one yet.
 */
package com.elrinix.biubiu.features.base.card.datasource;

import com.elrinix.biubiu.base.db.DataBaseProvider;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.json.JsonUtils;

import java.util.Collections;
import java.util.List;

final class LocalCardRepository implements ICardDataRepository {
    private CardEntityDao cardEntityDao;
    private String groupId;
    private final int capacity;
    /**
     * Number of cards stored for the group, as this instance counts them. queryAll and head
     * inserts set it, and tail appends add to it.
     */
    private int loadedCount;

    public LocalCardRepository(String groupId, int capacity) {
        this.groupId = groupId;
        this.capacity = capacity;
        cardEntityDao = DataBaseProvider.getPersonalDataBase().getDao(CardEntityDao.class);
    }

    @Override
    public final List<CardEntity> queryAll() {
        List<CardEntity> cardEntities =  cardEntityDao.getAll(groupId);
        // Brings the counter back in line with the rows actually in the database.
        loadedCount = cardEntities.size();
        CollectionUtil.walkList(cardEntities, new CollectionUtil.ListVisitor<CardEntity>() {
            @Override
            public final void walk(CardEntity entity) {
                // 把json串反序列化为实体bean
                if (entity.getCardBean() == null) {
                    entity.setCardBean(JsonUtils.fromJson(entity.getCardBeanStr(), CardBean.class));
                }
            }
        });
        return cardEntities;
    }

    @Override
    public final boolean cleanUp() {
        cardEntityDao.cleanUp(groupId);
        return true;
    }

    @Override
    public final List<CardEntity> insertHead(List<CardEntity> cardEntities) {
        return insert(cardEntities, true);
    }

    /**
     * The strategy is ignored. This overload behaves exactly like insertHead(list).
     */
    @Override
    public final List<CardEntity> insertHead(List<CardEntity> cardEntities,
                                             CacheCardDataRepository.DuplexStrategy strategy) {
        return insertHead(cardEntities);
    }

    @Override
    public final List<CardEntity> appendTail(List<CardEntity> cardEntities) {
        return insert(cardEntities, false);
    }

    @Override
    public final void delete(CardEntity... entities) {
        cardEntityDao.delete(entities);
    }

    /**
     * Always returns an empty list, whether or not anything was saved. Empty or null input writes
     * nothing.
     */
    private List<CardEntity> insert(List<CardEntity> cardEntities, boolean isHead) {
        if (CollectionUtil.isCollectionEmpty(cardEntities)) {
            return Collections.emptyList();
        }
        boolean needSave = true;
        // 插头部先删除再插入；插尾部时已达到容量则不缓存
        if (isHead) {
            // A head insert replaces the whole group instead of prepending, so the existing rows
            // are removed first.
            cardEntityDao.cleanUp(groupId);
            loadedCount = cardEntities.size();
        } else if (loadedCount >= capacity) {
            needSave = false;
        } else {
            loadedCount += cardEntities.size();
        }

        if (needSave) { // 缓存前把实体bean序列化成json串
            CollectionUtil.walkList(cardEntities, new CollectionUtil.ListVisitor<CardEntity>() {
                @Override
                public final void walk(CardEntity entity) {
                    // Only entities without JSON are serialized. An entity that already carries a
                    // string keeps that string unchanged.
                    if (StringUtil.isEmpty(entity.getCardBeanStr())) {
                        entity.setCardBeanStr(JsonUtils.toJson(entity.getCardBean(), CardBean.class));
                    }
                }
            });
        }
        if (needSave) {
            CardEntity[] entities = new CardEntity[cardEntities.size()];
            cardEntities.toArray(entities);
            cardEntityDao.insertAll(entities);
            CollectionUtil.walkList(cardEntities, new CollectionUtil.ListVisitor<CardEntity>() {
                @Override
                public final void walk(CardEntity entity) {
                    // Clears the JSON after writing so the in-memory list no longer holds it. The
                    // empty string also makes a later save serialize the bean again.
                    entity.setCardBeanStr("");
                }
            });
        }
        return Collections.emptyList();
    }
}
