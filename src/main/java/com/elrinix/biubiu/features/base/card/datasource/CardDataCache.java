/*
 * Holds at most one preloaded card-list result and hands it to a later lookup that has the same
 * aspect, query and login state. preload queues a PendingLoadTask, which takes the lock, installs
 * a new PendingLoad as the cache, runs the loader and stores the filtered result. getCachedResult
 * takes the same lock, so it waits for a running load before it checks the entry. cancelPending
 * marks the current entry cancelled and drops it. This stops a running task from storing its
 * result and makes its callback report failure.
 */
package com.elrinix.biubiu.features.base.card.datasource;

import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.failure.EmptyDataFailure;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.data.Either;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.List;

public final class CardDataCache {

    /**
     * PendingLoadTask calls this loader to fetch the data.
     */
    ICardDataLoader loader;
    /**
     * The latest PendingLoad, or null. Each task run replaces it and cancelPending clears it.
     */
    volatile PendingLoad cache;
    /**
     * Guards entry creation and lookup. PendingLoadTask holds it for the whole load, which is why
     * getCachedResult blocks.
     */
    Object lock = new Object();

    public CardDataCache(ICardDataLoader loader) {
        AssertUtil.checkNotNull(loader, null);
        this.loader = loader;
    }

    /**
     * Runs without the lock, so it can cancel a load that is still running. The task reads the
     * flag after loading and again inside its posted callback.
     */
    public final void cancelPending() {
        PendingLoad pending = cache;
        if (pending != null) {
            pending.cancelled = true;
            cache = null;
        }
    }

    /**
     * Starts a preload on a background thread; it replaces the cached one.
     */
    public final void preload(String excludeItemId, Aspect aspect, String query,
                              AsyObserverAdapter<List<CardEntity>> callback) {
        ThreadUtil.execute(new PendingLoadTask(this, excludeItemId, aspect, query, callback));
    }

    /**
     * 找到一个合适的缓存，必须是：
     * 1. 同一个切面，同一个关键字
     * 2. 用户登录状态未变化；登录状态变化了，缓存数据作废
     * PS：必须在子线程调用！若预加载正在进行，会阻塞等待其完成
     *
     * @param aspect         切面
     * @param localQueryWord 关键字
     * @return 返回结果永不为空
     */
    public final Either<Failure, CardListResult> getCachedResult(Aspect aspect, String localQueryWord) {
        AssertUtil.assertNotOnMainThread();
        synchronized (lock) {
            PendingLoad pending = cache;
            boolean valid = pending != null && !pending.cancelled;
            if (valid) {
                // The aspect is compared by reference and the query by StringUtil.equals.
                valid = aspect == pending.aspect && StringUtil.equals(localQueryWord, pending.query);
            }
            // 登录状态是否一致
            if (valid && AccountManager.getInstance().isLogined() != pending.loggedIn) {
                valid = false;
            }
            if (valid && pending.result != null) {
                return pending.result;
            }
        }

        return Either.ofLeft(new EmptyDataFailure());
    }

    /**
     * One preload request and its outcome. PendingLoadTask fills it while holding the cache lock.
     */
    final class PendingLoad {
        String excludeItemId;
        Aspect aspect;
        String query;
        AsyObserverAdapter<List<CardEntity>> callback;
        // 最终的结果，要么是失败，要么是卡片列表
        Either<Failure, CardListResult> result;
        // 预加载过程是否取消了
        boolean cancelled;
        // 记录当时是否是登录状态
        volatile boolean loggedIn;

        public PendingLoad(String excludeItemId, Aspect aspect, String query,
                           AsyObserverAdapter<List<CardEntity>> callback) {
            this.excludeItemId = excludeItemId;
            this.aspect = aspect;
            this.query = query;
            this.callback = callback;
        }
    }

}
