/*
 * Runs one preload on a worker thread while holding the cache lock, so a concurrent
 * getCachedResult waits for it to finish. It installs a new PendingLoad as the cache, records the
 * login state and asks the loader for data with a preload marker. Unless the load was cancelled
 * meanwhile, it stores the result after removing the excluded item and any recent card IDs. It
 * then posts the outcome to the callback, which gets a failure if the load was cancelled, failed
 * or returned null.
 */
package com.elrinix.biubiu.features.base.card.datasource;

import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.failure.EmptyDataFailure;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.data.Either;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.HashMap;
import java.util.List;

final class PendingLoadTask implements Runnable {

    final CardDataCache cache;
    final String excludeItemId;
    final Aspect aspect;
    final String query;
    final AsyObserverAdapter callback;

    PendingLoadTask(CardDataCache cache, String excludeItemId, Aspect aspect, String query,
                    AsyObserverAdapter callback) {
        this.cache = cache;
        this.excludeItemId = excludeItemId;
        this.aspect = aspect;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public final void run() {
        synchronized (cache.lock) {
            final CardDataCache.PendingLoad pendingLoad = cache.new PendingLoad(excludeItemId, aspect, query, callback);
            // Installed before loading, so a cancelPending call during the load reaches this
            // entry.
            cache.cache = pendingLoad;
            // Recorded so that getCachedResult can reject the result if the login state has
            // changed by lookup time.
            pendingLoad.loggedIn = AccountManager.getInstance().isLogined();
            HashMap<String, String> extras = new HashMap<>(1);
            // Tells the loader that this request is a preload.
            extras.put("preload", "1");
            final Either<Failure, CardListResult> result = cache.loader
                    .loadData(pendingLoad.aspect, pendingLoad.query, extras);
            if (!pendingLoad.cancelled) {
                pendingLoad.result = result;
                // 预加载：排除指定的项ID以及最近出现过的卡片ID
                if (pendingLoad.result.hasRight()) {
                    // 过滤数据
                    List<CardEntity> list = pendingLoad.result.right.cards;
                    if (list != null) {
                        // Walks backwards so that removing an element does not shift elements
                        // still to be visited.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            CardEntity cardEntity = list.get(i);
                            String cardId = cardEntity.getItemId();
                            boolean needRemove = StringUtil.equals(cardId, pendingLoad.excludeItemId);
                            // 是否在最近卡片ID中出现过
                            if (!needRemove) {
                                needRemove = RecentCardIds.InstanceHolder.getInstance().recentIds.contains(cardId);
                            }
                            if (needRemove) {
                                // Filtering edits the result's own list, so both the cached result
                                // and the callback see the filtered cards.
                                list.remove(cardEntity);
                            }
                        }
                    }
                }
            }
            if (pendingLoad.callback != null) {
                ThreadUtil.post(new Runnable() {
                    @Override
                    public final void run() {
                        // cancelled is checked again when the posted runnable runs. A cancel that
                        // arrives after the load but before delivery still turns success into
                        // failure.
                        if (pendingLoad.cancelled || result == null || result.hasLeft()) {
                            Failure failure = new EmptyDataFailure();
                            pendingLoad.callback.onFailure(failure);
                        } else {
                            pendingLoad.callback.onSuccess(result.right.cards);
                        }
                    }
                });
            }

        }
    }
}
