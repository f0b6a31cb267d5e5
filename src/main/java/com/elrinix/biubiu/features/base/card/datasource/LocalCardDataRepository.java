/*
 * Puts an in-memory cache in front of an optional disk store for one group and numbers cards
 * through sortIndex. When persistent, the constructor loads the stored cards on an io thread, puts
 * them in the cache and releases initLatch. queryAll waits up to five seconds on that latch, so
 * early reads can see the loaded cards. Each insert assigns indexes relative to the current head
 * or tail and writes to the cache and the store. refreshSortIndexes then reads the new bounds back
 * from the cache.
 */
package com.elrinix.biubiu.features.base.card.datasource;

import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.data.Either;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.sigma.base.asytool.AsyScheduler;
import com.elrinix.sigma.base.asytool.AsyTask;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Encapsulates local storage and cache.
 */
final class LocalCardDataRepository implements ICardDataRepository {

  /**
   * Reports the end of the startup load: onInitSuccess gets the stored cards, or null when not
   * persistent, and onInitFailed follows a failed load or an interrupted wait.
   */
  public interface InitListener {

    /**
     * @param groupDataList Param 'groupDataList' may be null.
     */
    void onInitSuccess(List<CardEntity> groupDataList);

    void onInitFailed();
  }

  /**
   * Disk store for cards.
   */
  private LocalCardRepository localStore;

  /**
   * Counted down by the load callbacks, or by queryAll after an interruption; readers block on it
   * only while the load is pending.
   */
  private final CountDownLatch initLatch = new CountDownLatch(1);
  private InitListener mInitListener;
  /**
   * Set when a wait is interrupted; after that the load callbacks do nothing, so a late result
   * neither fills the cache nor notifies again.
   */
  private boolean cancelled = false;
  private String groupId;

  /**
   * In-memory data cache.
   */
  private CacheCardDataRepository cache;

  private int headSortIndex;
  private int tailSortIndex;

  public LocalCardDataRepository(String groupId, boolean isPersistent, int groupCapacity,
                                 InitListener initListener) {
    // Starting at 1000 leaves room to count down for head inserts and up for tail inserts.
    headSortIndex = tailSortIndex = 1000;
    this.groupId = groupId;
    this.mInitListener = initListener;
    this.cache = new CacheCardDataRepository(groupId, CacheCardDataRepository.DuplexStrategy.KEEP_OLD);
    if (isPersistent) {
      localStore = new LocalCardRepository(this.groupId, groupCapacity);

      final AsyTask task = AsyTask.create(new AsyAction() {
        @Override
        public Object run() {
          List<CardEntity> storedCards = LocalCardDataRepository.this.localStore.queryAll();
          return Either.ofRight(storedCards);
        }
      });
      task.subscribeOn = AsyScheduler.Thread.io;
      task.observeOn = AsyScheduler.Thread.io;
      task.observer = new AsyObserverAdapter<List<CardEntity>>() {
        @Override
        public void onSuccess(List<CardEntity> data) {
          if (!cancelled) {
            // Going through insertHead creates the cache list; refreshSortIndexes then takes the
            // stored head and tail indexes, so later inserts continue from them.
            cache.insertHead(data);
            refreshSortIndexes();
            // Counting down only after the cache is filled means a waiting queryAll sees the
            // loaded cards.
            initLatch.countDown();
            if (mInitListener != null) {
              mInitListener.onInitSuccess(data);
            }
          }
        }

        @Override
        public void onFailure(Failure failure) {
          if (!cancelled) {
            // A failed load clears the store and still releases the latch, so readers stop
            // waiting.
            localStore.cleanUp();
            initLatch.countDown();
            if (mInitListener != null) {
              mInitListener.onInitFailed();
            }
          }
        }
      };
      task.start();
    } else {
      // With no store to load, the null result is handed to ThreadUtil rather than delivered
      // inline.
      ThreadUtil.execute(2, new Runnable() {
        @Override
        public void run() {
          if (mInitListener != null) {
            mInitListener.onInitSuccess(null);
          }
        }
      });
    }
  }

  @Override
  public final List<CardEntity> queryAll() {
    if (localStore != null && initLatch.getCount() > 0) {
      try {
        // A timeout does not mark failure: the method then returns whatever the cache holds,
        // possibly nothing, and the load may still finish later.
        initLatch.await(5 * 1000, TimeUnit.MILLISECONDS);  // timeout: 5 seconds
      } catch (InterruptedException e) {
        e.printStackTrace();
        cancelled = true;
      } finally {
        // Only an interruption reaches this branch. It reports the failure itself because the
        // cancelled callbacks no longer will.
        if (cancelled) {
          localStore.cleanUp();
          initLatch.countDown();
          if (mInitListener != null) {
            mInitListener.onInitFailed();
          }
        }
      }
    }
    return cache.queryAll();
  }

  @Override
  public final boolean cleanUp() {
    boolean result = true;

    if (localStore != null) {
      result = localStore.cleanUp();
    }

    // The cache is cleared only when the store reports success; otherwise the cache is left as it
    // was.
    if (result) {
      cache.cleanUp();
      refreshSortIndexes();
    }

    return result;
  }

  @Override
  public synchronized List<CardEntity> insertHead(List<CardEntity> newList) {
    // A null strategy makes the cache use its KEEP_OLD default.
    return insertHead(newList, null);
  }

  @Override
  public synchronized List<CardEntity> insertHead(List<CardEntity> newList,
      CacheCardDataRepository.DuplexStrategy withDuplexStrategy) {
    // New cards get sort indexes just below the current head.
    int newIndex = headSortIndex;
    // Counting down while walking backwards keeps list order ascending: with a head of 1000, three
    // cards get 997, 998 and 999.
    for (int i = newList.size() - 1; i >= 0; i--) {
      CardEntity entity = newList.get(i);
      newIndex--;
      entity.setSortIndex(newIndex);
    }

    // Under KEEP_OLD, the cache may remove duplicates from newList before the store write, so the
    // store gets only unseen cards; the indexes were assigned first, so they can have gaps.
    List<CardEntity> duplex = cache.insertHead(newList, withDuplexStrategy);
    if (localStore != null) {
      localStore.insertHead(newList);
    }
    refreshSortIndexes();

    return duplex;
  }

  @Override
  public synchronized List<CardEntity> appendTail(List<CardEntity> newList) {
    // New cards get sort indexes just after the current tail.
    int newIndex = tailSortIndex;

    // With a tail of 1000, two cards get 1001 and 1002.
    for (CardEntity entity : newList) {
      newIndex++;
      entity.setSortIndex(newIndex);
    }

    // Here the store is written before the cache filters, so it receives the whole batch.
    if (localStore != null) {
      localStore.appendTail(newList);
    }

    List<CardEntity> duplex = cache.appendTail(newList);
    refreshSortIndexes();

    return duplex;
  }

  @Override
  public synchronized void delete(CardEntity... entities) {
    if (localStore != null) {
      localStore.delete(entities);
    }
    cache.delete(entities);
  }

  /**
   * The cache's first and last cards set the bounds, by list position rather than smallest or
   * largest index.
   */
  private void refreshSortIndexes() {
    List<CardEntity> cachedEntities = cache.queryAll();

    CardEntity firstEntity = CollectionUtil.getFirst(cachedEntities);
    CardEntity lastEntity = CollectionUtil.getLast(cachedEntities);

    if (firstEntity != null) {
      headSortIndex = firstEntity.getSortIndex();
    }
    if (lastEntity != null) {
      tailSortIndex = lastEntity.getSortIndex();
    } else {
      // With an empty cache, the tail takes the head's value, so the next append continues from
      // it.
      tailSortIndex = headSortIndex;
    }
  }

}
