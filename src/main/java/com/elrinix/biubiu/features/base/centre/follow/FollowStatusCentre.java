/*
 * Single entry point for reading and changing follow state, combining a cached Room-backed local
 * source with a remote centre that calls the server. follow and unfollow first require network and
 * login. They then hand the target state to updateToLocal before the server call, and if the
 * server call fails they write the opposite state back. On success the caller's callback runs
 * first, then every registered OnActionListener, taken from a snapshot copied under the list's
 * lock.
 */
package com.elrinix.biubiu.features.base.centre.follow;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.db.DataBaseProvider;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.features.base.centre.base.BaseCentre;
import com.elrinix.biubiu.features.base.centre.base.CacheDataSource;
import com.elrinix.biubiu.features.base.centre.base.IBaseDao;
import com.elrinix.biubiu.features.base.centre.base.ICentreData;
import com.elrinix.biubiu.features.base.centre.base.IDataSource;
import com.elrinix.biubiu.features.base.centre.base.IRemoteCentre;
import com.elrinix.biubiu.features.base.centre.CentreLog;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.net.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 关注状态数据, CRUD 操作的统一入口. 通常情况下请调用该类, 而非Dao接口
 */

public final class FollowStatusCentre extends BaseCentre<FollowStatusEntity> {

    /**
     * Created eagerly when the class loads; the private constructor makes this the only instance.
     */
    private static FollowStatusCentre INSTANCE = new FollowStatusCentre();

    /**
     * 创建数据源, 返回缓存数据源adapter
     */
    @Override
    protected final IDataSource<FollowStatusEntity> createDataSource() {
        // Local data goes through CacheDataSource wrapping the adapter below. The adapter fetches
        // its DAO from the personal database at the moment this method constructs it.
        return new CacheDataSource<>(new FollowStatusDaoAdapter());
    }

    /**
     * 创建远程数据请求
     */
    @Override
    protected final IRemoteCentre<FollowStatusEntity> createRemoteCentre() {
        return new FollowStatusRemoteCentre();
    }

    private FollowStatusCentre() {
    }

    public static FollowStatusCentre getInstance() {
        return INSTANCE;
    }

    /**
     * Untyped bridge from the generic IBaseDao contract to FollowStatusDao, with each method
     * delegating one-to-one.
     */
    private static final class FollowStatusDaoAdapter implements IBaseDao {
        private FollowStatusDao dao = DataBaseProvider.getPersonalDataBase().getDao(FollowStatusDao.class);

        @Override
        public List getList(List list) {
            return dao.getList(list);
        }

        @Override
        public List getAll() {
            return dao.getAll();
        }

        @Override
        public void insertAll(List list) {
            dao.insertAll(list);
        }

        @Override
        public void delete(ICentreData[] entities) {
            // The cast needs the array itself to be a FollowStatusEntity[] at runtime. An
            // ICentreData[] that merely holds such entities throws ClassCastException here.
            dao.delete((FollowStatusEntity[]) entities);
        }

        @Override
        public void cleanUp() {
            dao.cleanUp();
        }

        @Override
        public void trim(int needDelete) {
            // Delegates to the DAO query, which removes rows whose lastSyncTime is among the
            // oldest needDelete values.
            dao.trim(needDelete);
        }

        @Override
        public int count() {
            return dao.count();
        }

        @Override
        public ICentreData getSingle(String id) {
            return dao.getSingle(id);
        }

        @Override
        public ICentreData getViaQuery(SupportSQLiteQuery query) {
            return dao.getViaQuery(query);
        }
    }

    public interface OnActionListener {
        void onFollowed(FollowStatusEntity followStatusEntity);

        void onUnFollowed(FollowStatusEntity followStatusEntity);
    }

    /**
     * Public and mutable, so code that adds or removes listeners should lock on this list.
     * snapshotListeners copies it under that lock and iterates outside the lock, so a listener can
     * change the list during a callback.
     */
    public final List<OnActionListener> listeners = new ArrayList<OnActionListener>();

    private OnActionListener[] snapshotListeners() {
        synchronized (listeners) {
            OnActionListener[] snapshot = new OnActionListener[listeners.size()];
            listeners.toArray(snapshot);
            return snapshot;
        }
    }

    /**
     * With no network a toast is shown, and when not logged in a login flow is started with
     * loginSource. In both cases the method returns without calling callback or any listener.
     */
    public final void follow(final String id,
                             final IRemoteCentre.ActionCallback<FollowStatusEntity> callback,
                             @NonNull final String loginSource) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastDispatcher.showShort(AppGlobals.getContext(),
                    AppGlobals.getContext().getResources().getString(R.string.network_no_connection));
            return;
        }

        // 如果当前没有登录,则提示登录
        if (!AccountManager.getInstance().isLogined()) {
            AccountManager.getInstance().login(loginSource, AppGlobals.getContext());
            return;
        }

        CentreLog.logData("TAG_FOLLOW", "follow, itemId:" + id);

        // FOLLOWED is written locally before the server answers; onFailed below writes UN_FOLLOWED
        // back.
        final FollowStatusEntity entity = new FollowStatusEntity(id, FollowStatus.FOLLOWED);
        updateToLocal(CollectionUtil.listOf(entity));
        // Action code 1 selects FOLLOW in FollowStatusRemoteCentre.doAction, and 2 selects
        // UNFOLLOW.
        doRemoteAction(1, entity, new IRemoteCentre.ActionCallback<FollowStatusEntity>() {
            @Override
            public void onSuccess(FollowStatusEntity result) {
                CentreLog.logData("TAG_FOLLOW", "follow success, itemId:" + id, result);

                if (null != callback) {
                    callback.onSuccess(result);
                }

                // Listeners are notified only after a successful server call and after callback; a
                // failed call notifies none of them.
                OnActionListener[] snapshot = snapshotListeners();
                for (OnActionListener l : snapshot) {
                    l.onFollowed(result);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                CentreLog.logData("TAG_FOLLOW", "follow failed, itemId:" + id);

                // The row is set to UN_FOLLOWED rather than to the state before the call, so an
                // item that was already followed ends up unfollowed locally after a failed follow.
                FollowStatusEntity unfollowed = new FollowStatusEntity(id, FollowStatus.UN_FOLLOWED);
                updateToLocal(CollectionUtil.listOf(unfollowed));

                if (callback != null) {
                    callback.onFailed(errorCode, errorMsg);
                }

            }
        });
    }

    /**
     * Mirror of follow using action code 2. It stores UN_FOLLOWED first, writes FOLLOWED back on
     * failure and calls onUnFollowed on success. The same network and login checks return early
     * without any callback.
     */
    public final void unfollow(final String id,
                               final IRemoteCentre.ActionCallback<FollowStatusEntity> callback,
                               @NonNull final String loginSource) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastDispatcher.showShort(AppGlobals.getContext(),
                    AppGlobals.getContext().getResources().getString(R.string.network_no_connection));
            return;
        }

        // 如果当前没有登录,则提示登录
        if (!AccountManager.getInstance().isLogined()) {
            AccountManager.getInstance().login(loginSource, AppGlobals.getContext());
            return;
        }

        CentreLog.logData("TAG_FOLLOW", "unFollow, itemId:" + id);

        final FollowStatusEntity entity = new FollowStatusEntity(id, FollowStatus.UN_FOLLOWED);
        updateToLocal(CollectionUtil.listOf(entity));
        doRemoteAction(2, entity, new IRemoteCentre.ActionCallback<FollowStatusEntity>() {
            @Override
            public void onSuccess(FollowStatusEntity result) {
                CentreLog.logData("TAG_FOLLOW", "unFollow success, itemId:" + id, result);

                if (null != callback) {
                    callback.onSuccess(result);
                }

                OnActionListener[] snapshot = snapshotListeners();
                for (OnActionListener l : snapshot) {
                    l.onUnFollowed(result);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                CentreLog.logData("TAG_FOLLOW", "unFollow failed, itemId:" + id);

                // Failure always writes FOLLOWED back, whatever state the item had before unfollow
                // was called.
                FollowStatusEntity followed = new FollowStatusEntity(id, FollowStatus.FOLLOWED);
                updateToLocal(CollectionUtil.listOf(followed));

                if (callback != null) {
                    callback.onFailed(errorCode, errorMsg);
                }
            }
        });
    }
}
