/*
 * Keeps items of one kind, keyed by string id, in step across a local data source, a remote centre
 * and per-id live data. Asking for a live data by id creates it through LiveDataProvider, which
 * calls back here to load the item on an io thread and push it to observers on the ui thread. A
 * remote sync is queued when the item is missing or at least five minutes old. Sync requests
 * gather in pendingIds and one SyncTask sends them as a batch, then stamps, stores and pushes the
 * results. An account change drops the data source and remote centre and reloads every tracked id.
 */
package com.elrinix.biubiu.features.base.centre.base;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.interf.IAccount;
import com.elrinix.biubiu.features.base.centre.CentreLog;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.data.Either;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.sigma.base.asytool.AsyScheduler;
import com.elrinix.sigma.base.asytool.AsyTask;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseCentre<T extends ICentreData> {

    private static final String TAG_BASE = "TAG_BASE";

    /**
     * 批量请求时，把请求条件临时放在这里，达到合并请求的目的
     */
    final Set<String> pendingIds = new HashSet<>(10);

    /**
     * 数据来源
     */
    IDataSource<T> dataSource;

    /**
     * Like dataSource, this is built lazily by getRemoteCentre and set back to null on an account
     * change, so the next call builds a new one.
     */
    IRemoteCentre<T> remoteCentre;

    /**
     * Creating a live data for a new id triggers LiveDataActionListener.onLiveDataCreated, and
     * each observe call on it triggers onLiveDataObserved.
     */
    public LiveDataProvider<T> liveDataProvider =
        new LiveDataProvider<>(new LiveDataActionListener());

    private AccountStateListener accountListener = new AccountStateListener();

    /**
     * Registering here means every login state change resets this centre's data source and remote
     * centre and reloads the tracked ids.
     */
    public BaseCentre() {
        AccountManager.getInstance().registerAccountStateChangeListener(accountListener);
    }

    /**
     * 创建远程中心
     */
    protected abstract IRemoteCentre<T> createRemoteCentre();

    /**
     * 创建数据源
     */
    protected abstract IDataSource<T> createDataSource();

    /**
     * Built on first use from createDataSource; going through this getter rather than the field is
     * what lets the reset after an account change take effect.
     */
    final IDataSource<T> getDataSource() {
        if (dataSource == null) {
            dataSource = createDataSource();
        }
        return dataSource;
    }

    final IRemoteCentre<T> getRemoteCentre() {
        if (remoteCentre == null) {
            remoteCentre = createRemoteCentre();
        }
        return remoteCentre;
    }

    /**
     * This always forces creation, so an unseen id gets a new live data and its initial load. It
     * must run on the main thread, which LiveDataProvider asserts.
     */
    public final LiveData<T> getLiveData(String liveDataId) {
        return liveDataProvider.getLiveData(liveDataId, true);
    }

    /**
     * Empty ids are dropped. Only the call that finds pendingIds empty starts a SyncTask; later
     * calls just add their id while that task waits, so ids a then b within 500 ms yield one
     * remote read of [a, b]. A duplicate id is absorbed by the set.
     */
    final void syncFromRemote(String liveDataId) {
        if (StringUtil.isEmpty(liveDataId)) {
            CentreLog.logData(TAG_BASE, "syncFromRemote, id is empty");
            return;
        }
        CentreLog.logData(TAG_BASE, "syncFromRemote, id:" + liveDataId);

        SyncTask<T> task = null;
        synchronized (pendingIds) {
            if (pendingIds.isEmpty()) {
                CentreLog.logData(TAG_BASE, "syncFromRemote, create new task, id:" + liveDataId);
                pendingIds.add(liveDataId);
                task = new SyncTask<>(this);
            } else {
                CentreLog.logData(TAG_BASE, "syncFromRemote, add to pending list, id:" + liveDataId);
                pendingIds.add(liveDataId);
            }
        }
        // The task is handed to the executor after the lock is released, so pendingIds is not held
        // during that call.
        if (task != null) {
            ThreadUtil.execute(task);
        }
    }

    /**
     * Copies the pending ids under the same lock that guards adds, but does not clear them;
     * SyncTask clears them itself while still holding the lock.
     */
    final String[] takePendingIds() {
        synchronized (pendingIds) {
            String[] idArray = new String[pendingIds.size()];
            return pendingIds.toArray(idArray);
        }
    }

    /**
     * Reads the first stored item for dataId on an io thread and passes it to callback.onFinish.
     * The callback is called only from onSuccess, so a failed read leaves it uncalled.
     */
    protected final void loadFromLocal(final String dataId, final IGetLocalCallback<T> callback) {
        AsyTask task = AsyTask.create(new AsyAction() {
            @Override
            public Object run() {
                List<T> dataList = getDataSource().readData(dataId);
                T data = CollectionUtil.getFirst(dataList);
                return Either.ofRight(data);
            }
        });
        task.subscribeOn = AsyScheduler.Thread.io;
        task.observer = new AsyObserverAdapter<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onFinish(result);
            }

            @Override
            public void onFailure(Failure failure) {

            }
        };
        task.start();
    }

    /**
     * Goes straight to the current remote centre; the result reaches only callback, not the local
     * store or live data.
     */
    public final void doRemoteAction(int actionType, T data, IRemoteCentre.ActionCallback<T> callback) {
        getRemoteCentre().doAction(actionType, data, callback);
    }

    /**
     * On an io thread, gives every item the same sync time, writes the list to the data source and
     * pushes it to observers. Stamping comes first so the stored copies carry the time that the
     * five-minute freshness check reads.
     */
    public final void updateToLocal(final List<T> list) {
        AsyTask task = AsyTask.create(new AsyAction() {
            @Override
            public Object run() {
                CentreLog.logList(TAG_BASE, "updateToLocal", list);
                final long syncTime = System.currentTimeMillis();
                CollectionUtil.walkList(list, new CollectionUtil.ListVisitor<T>() {
                    @Override
                    public void walk(T t) {
                        t.setLastSyncTime(syncTime);
                    }
                });
                getDataSource().writeData(list);
                notifyObservers(list);
                return null;
            }
        });
        task.subscribeOn = AsyScheduler.Thread.io;
        task.start();
    }

    /**
     * 把数据推送给正在观察的liveData
     */
    final void notifyObservers(final List<T> dataList) {
        // Otherwise each item is set, on the ui thread, on the live data already registered for
        // its id. force is false, so no live data is created for ids nobody asked for.
        if (CollectionUtil.isCollectionEmpty(dataList)) {
            CentreLog.logData(TAG_BASE, "considerNotify, dataList is empty");
            return;
        }
        CentreLog.logList(TAG_BASE, "considerNotify", dataList);
        AsyTask task = AsyTask.create(new AsyAction() {
            @Override
            public Object run() {
                for (T model : dataList) {
                    MutableLiveData<T> liveData = liveDataProvider.getLiveData(model.getId(),
                        false);
                    if (liveData != null) {
                        liveData.setValue(model);
                    }
                }
                return null;
            }
        });
        task.subscribeOn = AsyScheduler.Thread.ui;
        task.start();
    }

    /**
     * Handles LiveDataProvider events; both paths decide from the item's last sync time whether a
     * remote sync is needed.
     */
    private final class LiveDataActionListener implements LiveDataProvider.OnActionListener<T> {

        @Override
        public void onLiveDataCreated(final IdFilteredLiveData<T> liveData) {
            AsyTask task = AsyTask.create(new AsyAction() {
                @Override
                public Object run() {
                    // Runs on an io thread, so the stored item reaches observers through
                    // notifyObservers, which switches to the ui thread.
                    List<T> dataList = getDataSource().readData(liveData.liveDataId);
                    T data = CollectionUtil.getFirst(dataList);
                    CentreLog.logData(TAG_BASE, "initLiveData", data);
                    notifyObservers(CollectionUtil.listOf(data));

                    if (data == null) {
                        CentreLog.logData(TAG_BASE, "initLiveData， syncFromRemote", data);
                        syncFromRemote(liveData.liveDataId);
                    } else {
                        // 5分钟以内的数据，认为是新鲜的数据
                        long time = System.currentTimeMillis() - data.getLastSyncTime();
                        // 300000 ms is five minutes. An item synced 200000 ms ago is kept as is,
                        // while one synced 300000 ms ago or earlier is refetched; a sync time of 0
                        // counts as stale.
                        if (time >= 60 * 5 * 1000) {
                            CentreLog.logData(TAG_BASE, "initLiveData， syncFromRemote", data);
                            syncFromRemote(liveData.liveDataId);
                        }
                    }
                    return null;
                }
            });
            task.subscribeOn = AsyScheduler.Thread.io;
            task.start();
        }

        @Override
        public void onLiveDataObserved(IdFilteredLiveData<T> liveData) {
            T data = liveData.getValue();
            if (data != null) {
                long time = System.currentTimeMillis() - data.getLastSyncTime();
                if (time >= 60 * 5 * 1000) {
                    syncFromRemote(liveData.liveDataId);
                }
            }
        }
    }

    private final class AccountStateListener implements IAccount.IAccountLoginStateChangeListener {

        @Override
        public void accountLoginStatusChanged(int state) {
            // Dropping both makes the getters rebuild them through the factory methods, so the
            // reload below reads from the newly created data source.
            remoteCentre = null;
            dataSource = null;

            AsyTask task = AsyTask.create(new AsyAction() {
                @Override
                public Object run() {
                    // Repeats the creation-time check for every id currently tracked: push the
                    // stored item, then sync if it is missing or at least five minutes old.
                    CollectionUtil.walkMap(liveDataProvider.liveDataMap, new CollectionUtil.MapVisitor() {
                        @Override
                        public void walk(Object key, Object value) {
                            String id = (String) key;
                            // 先从db中读，如果没有，或者拿到的数据已经很久了，再从远端同步信息
                            List<T> dataList = getDataSource().readData(id);
                            T data = CollectionUtil.getFirst(dataList);
                            CentreLog.logData(TAG_BASE, "initLiveData", data);
                            notifyObservers(CollectionUtil.listOf(data));

                            if (data == null) {
                                CentreLog.logData(TAG_BASE, "initLiveData， syncFromRemote",
                                    data);
                                syncFromRemote(id);
                            } else {
                                // 5分钟以内的数据，认为是新鲜的数据
                                long time = System.currentTimeMillis() - data.getLastSyncTime();
                                if (time >= 60 * 5 * 1000) {
                                    CentreLog.logData(TAG_BASE, "initLiveData， syncFromRemote",
                                        data);
                                    syncFromRemote(id);
                                }
                            }
                        }
                    });
                    return null;
                }
            });
            task.subscribeOn = AsyScheduler.Thread.io;
            task.start();
        }
    }

    /**
     * 从remote同步数据，需要考虑到在请求过程中，又有新的数据添加进来。
     * 为了不发起多条请求，在这里把请求合并。
     */
    private static final class SyncTask<T extends ICentreData> implements Runnable {

        /**
         * A weak reference keeps a queued task from holding the centre in memory; if the centre is
         * gone when the task runs, it ends without syncing.
         */
        private final WeakReference<BaseCentre> centreRef;

        public SyncTask(BaseCentre centre) {
            this.centreRef = new WeakReference<BaseCentre>(centre);
        }

        @Override
        public final void run() {
            final BaseCentre centre = centreRef.get();
            if (centre == null) {
                CentreLog.logData(TAG_BASE, "BaseCentre is null");
                return;
            }
            CentreLog.logData(TAG_BASE, "SyncTask#run, begin");
            // 延时请求，让一些合适的数据可以被加入到pendingIds中
            try {
                // The 500 ms pause is the window in which further syncFromRemote calls join this
                // batch. An interrupt only ends the pause early, and the sync still goes ahead.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                CentreLog.logData(TAG_BASE, "SyncTask#run, delay time out!");
            }

            CentreLog.logData(TAG_BASE, "SyncTask#run, collect id array start");
            String[] idArray;
            // Taking and clearing under one lock means an id added after this point finds the set
            // empty and starts a new task, so no id falls between batches.
            synchronized (centre.pendingIds) {
                idArray = centre.takePendingIds();
                centre.pendingIds.clear();
            }
            CentreLog.logData(TAG_BASE, "SyncTask#run, collect id array end:" + Arrays
                .toString(idArray));
            centre.getRemoteCentre().readData(new IRemoteCentre.ReadCallback<T>() {
                @Override
                public void onSuccess(final List<T> list) {
                    CentreLog.logList(TAG_BASE, "sync from remote success", list);
                    // An empty or null reply changes nothing locally, and a failure is only
                    // logged.
                    if (CollectionUtil.isCollectionEmpty(list)) {
                        return;
                    }
                    final long syncTime = System.currentTimeMillis();
                    CollectionUtil.walkList(list, new CollectionUtil.ListVisitor<T>() {
                        @Override
                        public void walk(T t) {
                            t.setLastSyncTime(syncTime);
                        }
                    });
                    // Same order as updateToLocal: stamp with one time, write, then notify.
                    centre.getDataSource().writeData(list);

                    centre.notifyObservers(list);
                }

                @Override
                public void onFailed(int errorType, String error) {
                    CentreLog.logData(TAG_BASE, "sync from remote fail");
                }
            }, idArray);
        }
    }

    /**
     * 获取到本地数据的回调
     */
    public interface IGetLocalCallback<T> {
        /**
         * Receives the item read by loadFromLocal.
         */
        void onFinish(T data);
    }
}
