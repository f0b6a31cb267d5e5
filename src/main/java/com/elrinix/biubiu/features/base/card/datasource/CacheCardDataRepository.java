/*
 * Keeps one group's cards in an in-memory list and merges incoming batches at the head or tail.
 * Before a batch is merged into an existing list, filterDuplexWith compares item ids and,
 * depending on the strategy, removes duplicates from either the incoming list or the cached list.
 * It returns the removed cards to the caller. The list is created by the first non-empty insert,
 * so queryAll returns an empty list until then, and a copy afterwards.
 */
package com.elrinix.biubiu.features.base.card.datasource;

import android.support.annotation.NonNull;

import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.collection.Predicate;
import com.elrinix.xlib.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Data cache for a data source. One cache for each one.
 */
public final class CacheCardDataRepository implements ICardDataRepository {

  /**
   * Chooses which side loses when an incoming card shares an item id with a cached one; KEEP_BOTH
   * skips the check, so both stay.
   */
  public enum DuplexStrategy {
    KEEP_NEW,
    KEEP_OLD,
    KEEP_BOTH
  }

  private String groupId;
  private List<CardEntity> cachedEntities;
  private DuplexStrategy duplexStrategy = DuplexStrategy.KEEP_OLD;


  public CacheCardDataRepository(@NonNull String groupId, @NonNull DuplexStrategy duplexStrategy) {
    this.groupId = groupId;
    this.duplexStrategy = duplexStrategy;
  }

  private List<CardEntity> filterDuplex(List<CardEntity> newList, List<CardEntity> oldList) {
    return filterDuplexWith(newList, oldList, this.duplexStrategy);
  }

  /**
   * Changes one of the two lists in place: KEEP_OLD removes from newList every card whose item id
   * is in oldList, while any other non-KEEP_BOTH strategy removes those cards from oldList. It
   * returns the removed cards. KEEP_BOTH returns an empty list and touches neither list. Example:
   * old ids [a, b] and new ids [b, c] under KEEP_OLD leave newList as [c] and return [b].
   */
  private List<CardEntity> filterDuplexWith(List<CardEntity> newList, List<CardEntity> oldList,
      DuplexStrategy dups) {
    List<CardEntity> duplexList;

    if (dups == DuplexStrategy.KEEP_BOTH) {
      return Collections.emptyList();
    }

    Logger.debug("CardDataSource",
        "groupId:" + this.groupId + ", removeDuplex, oldList:" + describeIds(oldList));
    Logger.debug("CardDataSource",
        "groupId:" + this.groupId + ", removeDuplex, newList:" + describeIds(newList));

    duplexList = new ArrayList<>();

    if (dups == DuplexStrategy.KEEP_OLD) { // remove new if exists in old

      // Ids go into a set, so each membership test during removal is a hash lookup rather than a
      // scan of the other list.
      final HashSet<String> oldIds = new HashSet<>(oldList.size());
      for (CardEntity oe : oldList) {
        String itemId = oe.getItemId();
        oldIds.add(itemId);
      }

      CollectionUtil.removeAllMatching(newList, new Predicate() {
        @Override
        public boolean evaluate(Object o) {
          CardEntity ce = (CardEntity) o;
          if (oldIds.contains(ce.getItemId())) {
            duplexList.add(ce); // record the duplex items
            return true;
          }
          return false;
        }
      });

    } else { // remove old if exists in new

      final HashSet<String> newIds = new HashSet<>(newList.size());
      for (CardEntity ne : newList) {
        newIds.add(ne.getItemId());
      }

      CollectionUtil.removeAllMatching(oldList, new Predicate() {
        @Override
        public boolean evaluate(Object o) {
          CardEntity ce = (CardEntity) o;
          if (newIds.contains(ce.getItemId())) {
            duplexList.add(ce); // record the duplex items
            return true;
          }
          return false;
        }
      });
    }

    Logger.debug("CardDataSource",
        "groupId:" + this.groupId + ", removeDuplex, duplexList:" + describeIds(duplexList));

    return duplexList;
  }

  /**
   * Builds a debug string such as "[a, b, ]", keeping the trailing separator.
   */
  private static String describeIds(List<CardEntity> entityList) {
    StringBuilder s = new StringBuilder("[");
    for (CardEntity ce : entityList) {
      s.append(ce.getItemId()).append(", ");
    }
    s.append("]");
    return s.toString();
  }

  @Override
  public final List<CardEntity> queryAll() {
    // Callers may change the returned copy without affecting the cache.
    return cachedEntities == null ? Collections.<CardEntity>emptyList() :
        new ArrayList<>(cachedEntities);
  }

  @Override
  public final boolean cleanUp() {
    // Clears the contents but keeps the list object, so later inserts go through duplicate
    // filtering rather than the first-batch branch.
    if (cachedEntities != null) {
      cachedEntities.clear();
    }
    return true;
  }

  @Override
  public List<CardEntity> insertHead(List<CardEntity> newList) {
    return insertHead(newList, duplexStrategy);
  }

  @Override
  public final List<CardEntity> insertHead(List<CardEntity> newList,
      DuplexStrategy withDuplexStrategy) {
    // A null strategy falls back to the one given at construction.
    if (withDuplexStrategy == null) {
      withDuplexStrategy = duplexStrategy;
    }

    List<CardEntity> duplex;
    if (CollectionUtil.isCollectionEmpty(newList)) {
      duplex = Collections.emptyList();
    } else {
      // The first non-empty batch becomes the cache as a copy and reports no duplicates.
      if (cachedEntities == null) {
        cachedEntities = new ArrayList<>(newList);
        duplex = Collections.emptyList();
      } else {
        // Filtering must run before addAll. Under KEEP_OLD it shrinks the caller's newList so only
        // unseen cards are added; otherwise it first drops the matching cached copies.
        duplex = filterDuplexWith(newList, cachedEntities, withDuplexStrategy);
        cachedEntities.addAll(0, newList);
      }
    }

    return duplex;
  }

  @Override
  public List<CardEntity> appendTail(List<CardEntity> newList) {
    List<CardEntity> duplex;
    if (CollectionUtil.isCollectionEmpty(newList)) {
      duplex = Collections.emptyList();
    } else {
      if (cachedEntities == null) {
        cachedEntities = new ArrayList<>(newList);
        duplex = Collections.emptyList();
      } else {
        // Same steps as insertHead, but it always uses the construction-time strategy and adds at
        // the end.
        duplex = filterDuplex(newList, cachedEntities);
        cachedEntities.addAll(newList);
      }
    }

    return duplex;
  }

  @Override
  public void delete(CardEntity... entities) {
    // removeAll matches through CardEntity.equals on sourceType, groupId and itemId, and drops
    // every cached card equal to any given one.
    if (!CollectionUtil.isArrayEmpty(entities) && cachedEntities != null) {
      List<CardEntity> list = CollectionUtil.listOf(entities);
      cachedEntities.removeAll(list);
    }
  }

}
