package com.elrinix.biubiu.features.base.card.datasource;

import java.util.List;

/**
 * Ordered card store with head and tail inserts. Each insert returns the duplicates it found and
 * removed.
 */
public interface ICardDataRepository {

    public List<CardEntity> queryAll();

    public boolean cleanUp();

    /**
     * Insert new list to the head position.
     *
     * @param newList The incoming list.
     * @return duplicates between newList and oldList/local store/cache, if has. Empty list for
     * nothing dups.
     */
    List<CardEntity> insertHead(List<CardEntity> newList);

    /**
     * Same as insertHead(newList) with an explicit duplicate strategy. Null means the repository's
     * default.
     */
    List<CardEntity> insertHead(List<CardEntity> newList, CacheCardDataRepository.DuplexStrategy withStrategy);

    /**
     * Append new list to the tail position.
     *
     * @param newList The incoming list.
     * @return duplicates between newList and oldList/local store/cache, if has. Empty list for
     * nothing dups.
     */
    List<CardEntity> appendTail(List<CardEntity> newList);

    void delete(CardEntity... entities);
}
