/*
 * Applies a user's interactions with a video (like, cancel like, dislike, cancel dislike, share,
 * play, comment and emoji) to a locally cached InteractDataEntity, then sends most of them to the
 * server. Each action loads the cached row by id and falls back to the caller's entity when none
 * exists. It then edits counters in the entity's InteractBean, saves through updateToLocal, and
 * calls doRemoteAction with an action code. Every failure callback except sendEmoji's reverses the
 * counter change and saves again. Like, dislike, their cancels and emoji sending first require a
 * network connection and a logged-in account. Storage goes through a CacheDataSource over a
 * wrapper that adapts the Room DAO, and callers use the single shared instance.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import android.arch.persistence.db.SupportSQLiteQuery;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.db.DataBaseProvider;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.base.toast.ToastDispatcher;
import com.elrinix.biubiu.features.base.card.bean.InteractBean;
import com.elrinix.biubiu.features.base.card.bean.VoteCountBean;
import com.elrinix.biubiu.features.base.card.bean.VoteInfoBean;
import com.elrinix.biubiu.features.base.centre.CentreLog;
import com.elrinix.biubiu.features.base.centre.base.BaseCentre;
import com.elrinix.biubiu.features.base.centre.base.CacheDataSource;
import com.elrinix.biubiu.features.base.centre.base.IBaseDao;
import com.elrinix.biubiu.features.base.centre.base.ICentreData;
import com.elrinix.biubiu.features.base.centre.base.IDataSource;
import com.elrinix.biubiu.features.base.centre.base.IRemoteCentre;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.xlib.json.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一些视频的交互操作
 */
public final class InteractCentre extends BaseCentre<InteractDataEntity> {

    /**
     * Log tag passed to CentreLog by every log call in this class, so all interaction messages can
     * be filtered together.
     */
    private static final String TAG = "TAG_INTERACT";

    // 网络处理类
    @Override
    protected final IRemoteCentre<InteractDataEntity> createRemoteCentre() {
        // Supplies the base class with the remote side for this data type; each call builds a new
        // InteractRemoteCentre.
        return new InteractRemoteCentre();
    }

    // 数据库处理类
    @Override
    protected final IDataSource<InteractDataEntity> createDataSource() {
        // Supplies the local store as a CacheDataSource over the DAO wrapper below, so the Room
        // DAO is looked up when this method constructs the wrapper.
        return new CacheDataSource<>(new InteractDaoWrapper());
    }

    /**
     * Private so the eagerly created instance below is the only one.
     */
    private InteractCentre() {
    }

    /**
     * 把 Room 的 InteractDataDao 适配为 IBaseDao
     */
    private static final class InteractDaoWrapper implements IBaseDao {

        /**
         * Fetched from the personal database once per wrapper, when the wrapper is constructed;
         * every method below forwards to this DAO.
         */
        private InteractDataDao dao = DataBaseProvider.getPersonalDataBase().getDao(InteractDataDao.class);

        @Override
        public List<InteractDataEntity> getAll() {
            return dao.getAll();
        }

        @Override
        public InteractDataEntity getSingle(String id) {
            return dao.getSingle(id);
        }

        /**
         * The raw List comes from the IBaseDao signature; the ids are passed to the DAO without
         * any element type check.
         */
        @Override
        public List<InteractDataEntity> getList(List idList) {
            return dao.getList(idList);
        }

        /**
         * The caller builds the SupportSQLiteQuery; this returns a single entity for it, whatever
         * the DAO yields.
         */
        @Override
        public InteractDataEntity getViaQuery(SupportSQLiteQuery query) {
            return dao.getViaQuery(query);
        }

        @Override
        public void insertAll(List data) {
            // The raw list goes to the DAO as given, so it must hold InteractDataEntity elements
            // for the DAO to accept them.
            dao.insertAll(data);
        }

        @Override
        public void delete(ICentreData[] data) {
            // The cast needs the array's runtime type to be InteractDataEntity[]; an ICentreData[]
            // array holding such entities would still throw ClassCastException.
            dao.delete((InteractDataEntity[]) data);
        }

        @Override
        public void cleanUp() {
            dao.cleanUp();
        }

        @Override
        public void trim(int size) {
            // The size is passed straight to the DAO; which rows are kept is decided by the DAO
            // query.
            dao.trim(size);
        }

        @Override
        public int count() {
            return dao.count();
        }
    }

    /**
     * Created during class initialization, so getInstance never returns null and needs no lock.
     */
    private static InteractCentre instance = new InteractCentre();

    public static InteractCentre getInstance() {
        return instance;
    }

    /**
     * 1.点赞
     */
    public final void like(@NonNull final InteractDataEntity entity, final IRemoteCentre.ActionCallback<InteractDataEntity> callback, @NonNull final String from) {
        //1.检查网络
        if (!NetworkUtil.isConnected()) {
            // Shows the no-connection toast and returns before any local change; the callback is
            // not called, so the caller sees only the toast.
            ToastDispatcher.showShort(AppGlobals.getContext(), AppGlobals.getContext().getResources().getString(R.string.network_no_connection));
            return;
        }
        //2.登录
        if (!AccountManager.getInstance().isLogined()) {
            // Starts login with the caller's source tag and ends this call; nothing is saved or
            // sent and the callback is not called.
            AccountManager.getInstance().login(from, AppGlobals.getContext());
            return;
        }

        // 先更新本地数据，再请求服务端；请求失败时回滚本地数据
        // 点赞状态: 0 无, 1 点赞, 2 踩

        loadFromLocal(entity.getId(), new IGetLocalCallback<InteractDataEntity>() {
            @Override
            public void onFinish(InteractDataEntity localEntity) {
                CentreLog.logData(TAG, "like, entity:", entity, localEntity);
                // With no cached row, the caller's own entity is edited and saved, so the caller's
                // object shows the new counts; when a row exists, only the cached copy changes.
                if (localEntity == null) {
                    // 1.本地数据库没有存这条数据的缓存，直接把当前传进来的数据即可
                    localEntity = entity;
                }

                // Final so the anonymous callback below can reach it; the failure path reverses
                // its changes on this same object.
                final InteractDataEntity tmpEntity = localEntity;
                // 2.更新数据
                tmpEntity.setAuthorId(entity.getAuthorId());
                tmpEntity.setRecoId(entity.getRecoId());
                // The entity must already hold an InteractBean; nothing here creates one, and a
                // null bean would throw on the next line.
                InteractBean interactBean = tmpEntity.getInteractBean();
                int likeStatus = interactBean.getLikeStatus();
                // 2.1 已经点赞
                if (likeStatus == 1) {
                    // Already liked: returns without saving, sending a request or calling the
                    // callback.
                    CentreLog.logData(TAG, "cur state is like yet!");
                    return;
                }
                // 2.2 没有点赞

                // 2.2.1 切换状态
                interactBean.setLikeStatus(1);
                // Math.max keeps the result at least 1 even if the stored count was negative: 0
                // becomes 1, 41 becomes 42, and -3 becomes 1.
                interactBean.setLikeCount(Math.max(
                        1L,
                        interactBean.getLikeCount() + 1L));

                // 2.2.1.1 原来是踩状态, 则减1
                if (likeStatus == 2) {
                    // Switching from a dislike moves that vote over: an unlike count of 5 becomes
                    // 4, and 0 stays 0 instead of going to -1.
                    interactBean.setUnlikeCount(Math.max(
                            0L,
                            interactBean.getUnlikeCount() - 1L));
                }
                // 2.2.2 保存
                final List<InteractDataEntity> entityList = CollectionUtil.listOf(tmpEntity);
                // Saved before the request is sent, so local reads see the like while it is
                // pending; onFailed below reverses it if the server refuses.
                updateToLocal(entityList);
                // 2.3 点赞
                final int oldStatus = likeStatus;
                // Each action passes its own code to doRemoteAction. Like uses 1; the others use 2 to 7
                // in the order they appear below.
                doRemoteAction(1, tmpEntity, new IRemoteCentre.ActionCallback<InteractDataEntity>() {
                    @Override
                    public void onSuccess(InteractDataEntity entity) {
                        // Nothing more is saved on success; the optimistic values written earlier
                        // stay.
                        CentreLog.logData(TAG, "like success", tmpEntity);
                        // 3.1 回调结果
                        if (callback != null) {
                            // The callback gets the entity handed to onSuccess, not tmpEntity.
                            callback.onSuccess(entity);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, final String errorDescription) {
                        CentreLog.logData(TAG, "like failed", tmpEntity);
                        // Rolls back on tmpEntity: the status returns to oldStatus and the like
                        // count drops by one, with a floor of 0. Traced: 0 likes becomes 1 in the
                        // optimistic step and 0 again here.
                        InteractBean theInteractBean = tmpEntity.getInteractBean();

                        // 3.2 修改状态
                        theInteractBean.setLikeStatus(oldStatus);
                        theInteractBean.setLikeCount(Math.max(
                                0L,
                                theInteractBean.getLikeCount() - 1L));
                        // 3.2.1 原来是踩状态, 则加1
                        if (oldStatus == 2) {
                            // Puts back the dislike removed earlier, so 4 returns to 5; the floor
                            // is 1 because a dislike existed before.
                            theInteractBean.setUnlikeCount(Math.max(
                                    1L,
                                    theInteractBean.getUnlikeCount() + 1L));
                        }
                        // 3.3 保存
                        final List<InteractDataEntity> theEntityList = CollectionUtil.listOf(tmpEntity);
                        // updateToLocal is called with the restored values before the failure is
                        // reported to the caller.
                        updateToLocal(theEntityList);
                        if (callback != null) {
                            callback.onFailed(errorCode, errorDescription);
                        }
                    }
                });
            }
        });
    }

    /**
     * 2.取消点赞
     */
    public final void cancelLike(@NonNull final InteractDataEntity entity, final IRemoteCentre.ActionCallback<InteractDataEntity> callback, @NonNull final String from) {
        // Same gate as like: with no network a toast is shown, without login the login flow
        // starts; either way nothing is saved and the callback is not called.
        if (!NetworkUtil.isConnected()) {
            ToastDispatcher.showShort(AppGlobals.getContext(), AppGlobals.getContext().getResources().getString(R.string.network_no_connection));
            return;
        }
        if (!AccountManager.getInstance().isLogined()) {
            AccountManager.getInstance().login(from, AppGlobals.getContext());
            return;
        }
        loadFromLocal(entity.getId(), new IGetLocalCallback<InteractDataEntity>() {
            @Override
            public void onFinish(InteractDataEntity localEntity) {
                CentreLog.logData(TAG, "cancelLike, entity:", entity, localEntity);
                // As in like, with no cached row the caller's entity itself is edited and saved.
                if (localEntity == null) {
                    localEntity = entity;
                }

                final InteractDataEntity tmpEntity = localEntity;
                tmpEntity.setAuthorId(entity.getAuthorId());
                tmpEntity.setRecoId(entity.getRecoId());
                InteractBean interactBean = tmpEntity.getInteractBean();
                int likeStatus = interactBean.getLikeStatus();

                // Only a current like can be cancelled; status 0 or 2 returns with no save,
                // request or callback.
                if (likeStatus != 1) {
                    CentreLog.logData(TAG, "cur state is not like!");
                    return;
                }

                // Clears the status to 0 and lowers the like count by one, never below 0; the
                // unlike count is untouched because no dislike was set.
                interactBean.setLikeStatus(0);
                interactBean.setLikeCount(Math.max(
                        0L,
                        interactBean.getLikeCount() - 1L));

                final List<InteractDataEntity> entityList = CollectionUtil.listOf(tmpEntity);
                updateToLocal(entityList);

                final int oldStatus = likeStatus;
                doRemoteAction(2, tmpEntity, new IRemoteCentre.ActionCallback<InteractDataEntity>() {
                    @Override
                    public void onSuccess(InteractDataEntity entity) {
                        CentreLog.logData(TAG, "cancelLike success", tmpEntity);
                        if (callback != null) {
                            // On success the cleared like is kept and the caller gets the entity
                            // handed to onSuccess.
                            callback.onSuccess(entity);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, final String errorDescription) {
                        CentreLog.logData(TAG, "cancelLike failed", tmpEntity);
                        InteractBean theInteractBean = tmpEntity.getInteractBean();
                        // oldStatus is always 1 here because of the check above, so this restores
                        // the like; the count goes back up with a floor of 1, e.g. 10 becomes 9
                        // and then 10 again.
                        theInteractBean.setLikeStatus(oldStatus);
                        theInteractBean.setLikeCount(Math.max(
                                1L,
                                theInteractBean.getLikeCount() + 1L));
                        final List<InteractDataEntity> theEntityList = CollectionUtil.listOf(tmpEntity);
                        updateToLocal(theEntityList);
                        if (callback != null) {
                            callback.onFailed(errorCode, errorDescription);
                        }
                    }
                });
            }
        });
    }

    /**
     * 3.踩
     */
    public final void diss(@NonNull final InteractDataEntity entity, final IRemoteCentre.ActionCallback<InteractDataEntity> callback, @NonNull final String from) {
        //1.检查网络
        if (!NetworkUtil.isConnected()) {
            // Shows the no-connection toast and returns before any local change; the callback is
            // not called.
            ToastDispatcher.showShort(AppGlobals.getContext(), AppGlobals.getContext().getResources().getString(R.string.network_no_connection));
            return;
        }
        //2.登录
        if (!AccountManager.getInstance().isLogined()) {
            // Without login, starts the login flow and ends this call with nothing saved or sent.
            AccountManager.getInstance().login(from, AppGlobals.getContext());
            return;
        }
        loadFromLocal(entity.getId(), new IGetLocalCallback<InteractDataEntity>() {
            @Override
            public void onFinish(InteractDataEntity localEntity) {
                CentreLog.logData(TAG, "diss, entity:", entity, localEntity);
                // With no cached row, the caller's entity is the one edited and saved.
                if (localEntity == null) {
                    localEntity = entity;
                }

                final InteractDataEntity tmpEntity = localEntity;
                tmpEntity.setAuthorId(entity.getAuthorId());
                tmpEntity.setRecoId(entity.getRecoId());
                InteractBean interactBean = tmpEntity.getInteractBean();
                int likeStatus = interactBean.getLikeStatus();
                // 2.1 已经踩
                if (likeStatus == 2) {
                    // Already disliked: nothing is saved or sent and the callback is not called.
                    CentreLog.logData(TAG, "cur state is unlike yet!");
                    return;
                }
                // 2.2 没有踩,切换状态,加1
                interactBean.setLikeStatus(2);
                // Mirror of like: the unlike count rises by one with a floor of 1, so 0 becomes 1
                // and -2 becomes 1.
                interactBean.setUnlikeCount(Math.max(
                        1L,
                        interactBean.getUnlikeCount() + 1L));
                // 2.2.1 原来是点赞状态,则减1
                if (likeStatus == 1) {
                    // Leaving a like lowers the like count by one with a floor of 0, so the two
                    // counts move together: like 7 and unlike 2 become like 6 and unlike 3.
                    interactBean.setLikeCount(Math.max(
                            0L,
                            interactBean.getLikeCount() - 1L));
                }

                final List<InteractDataEntity> entityList = CollectionUtil.listOf(tmpEntity);
                updateToLocal(entityList);
                // 2.3 踩
                final int oldStatus = likeStatus;
                // Action code 3; the failure path below reverses both counters that were changed
                // above.
                doRemoteAction(3, tmpEntity, new IRemoteCentre.ActionCallback<InteractDataEntity>() {
                    @Override
                    public void onSuccess(InteractDataEntity entity) {
                        CentreLog.logData(TAG, "diss success", tmpEntity);
                        if (callback != null) {
                            callback.onSuccess(entity);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, final String errorDescription) {
                        CentreLog.logData(TAG, "diss failed", tmpEntity);
                        InteractBean theInteractBean = tmpEntity.getInteractBean();

                        // Reverts the status, lowers the unlike count again (floor 0), and when a
                        // like was replaced raises the like count (floor 1): like 6 and unlike 3
                        // return to 7 and 2.
                        theInteractBean.setLikeStatus(oldStatus);
                        theInteractBean.setUnlikeCount(Math.max(
                                0L,
                                theInteractBean.getUnlikeCount() - 1L));

                        if (oldStatus == 1) {
                            theInteractBean.setLikeCount(Math.max(
                                    1L,
                                    theInteractBean.getLikeCount() + 1L));
                        }
                        final List<InteractDataEntity> theEntityList = CollectionUtil.listOf(tmpEntity);
                        // The restored row is handed to updateToLocal before the caller hears of
                        // the failure.
                        updateToLocal(theEntityList);
                        if (callback != null) {
                            callback.onFailed(errorCode, errorDescription);
                        }
                    }
                });
            }
        });
    }

    /**
     * 4.取消 self 的踩
     */
    public final void cancelDiss(@NonNull final InteractDataEntity entity, final IRemoteCentre.ActionCallback<InteractDataEntity> callback, @NonNull final String from) {
        // Same network and login gate as the other vote actions; on either failure no callback
        // runs.
        if (!NetworkUtil.isConnected()) {
            ToastDispatcher.showShort(AppGlobals.getContext(), AppGlobals.getContext().getResources().getString(R.string.network_no_connection));
            return;
        }
        if (!AccountManager.getInstance().isLogined()) {
            AccountManager.getInstance().login(from, AppGlobals.getContext());
            return;
        }
        loadFromLocal(entity.getId(), new IGetLocalCallback<InteractDataEntity>() {
            @Override
            public void onFinish(InteractDataEntity localEntity) {
                CentreLog.logData(TAG, "cancelDiss, entity:", entity, localEntity);
                if (localEntity == null) {
                    localEntity = entity;
                }

                // Unlike the other actions, author and reco ids are not copied from the caller's
                // entity here, so the saved row keeps the ids the cached row already had.
                final InteractDataEntity tmpEntity = localEntity;

                InteractBean interactBean = tmpEntity.getInteractBean();
                int likeStatus = interactBean.getLikeStatus();

                // Only status 2 can be cleared; 0 or 1 returns with no save, request or callback.
                if (likeStatus != 2) {
                    CentreLog.logData(TAG, "cur state is not unlike!");
                    return;
                }

                // The unlike count drops by one with a floor of 0; the like count does not change.
                interactBean.setLikeStatus(0);
                interactBean.setUnlikeCount(Math.max(
                        0L,
                        interactBean.getUnlikeCount() - 1L));

                final List<InteractDataEntity> entityList = CollectionUtil.listOf(tmpEntity);
                updateToLocal(entityList);

                final int oldStatus = likeStatus;
                doRemoteAction(4, tmpEntity, new IRemoteCentre.ActionCallback<InteractDataEntity>() {
                    @Override
                    public void onSuccess(InteractDataEntity entity) {
                        CentreLog.logData(TAG, "cancelDiss success", tmpEntity);
                        if (callback != null) {
                            callback.onSuccess(entity);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, final String errorDescription) {
                        CentreLog.logData(TAG, "cancelDiss failed", tmpEntity);
                        InteractBean theInteractBean = tmpEntity.getInteractBean();
                        // Restores status 2 and adds the dislike back with a floor of 1, e.g. 3
                        // becomes 2 and then 3 again.
                        theInteractBean.setLikeStatus(oldStatus);
                        theInteractBean.setUnlikeCount(Math.max(
                                1L,
                                theInteractBean.getUnlikeCount() + 1L));

                        final List<InteractDataEntity> theEntityList = CollectionUtil.listOf(tmpEntity);
                        updateToLocal(theEntityList);
                        if (callback != null) {
                            callback.onFailed(errorCode, errorDescription);
                        }
                    }
                });
            }
        });
    }

    /**
     * 5.分享
     */
    public final void postShare(@NonNull final InteractDataEntity entity) {
        // No network or login check and no callback: the share count goes up locally at once and
        // is lowered again only if the request fails.
        loadFromLocal(entity.getId(), new IGetLocalCallback<InteractDataEntity>() {
            @Override
            public void onFinish(InteractDataEntity localEntity) {
                CentreLog.logData(TAG, "postShare, entity:", entity, localEntity);
                if (localEntity == null) {
                    localEntity = entity;
                }

                final InteractDataEntity tmpEntity = localEntity;
                tmpEntity.setAuthorId(entity.getAuthorId());
                tmpEntity.setRecoId(entity.getRecoId());
                InteractBean interactBean = tmpEntity.getInteractBean();
                // The share count rises by one with a floor of 1, e.g. 12 becomes 13.
                interactBean.setShareCount(Math.max(
                        1L,
                        interactBean.getShareCount() + 1L));

                final List<InteractDataEntity> entityList = CollectionUtil.listOf(tmpEntity);
                updateToLocal(entityList);

                doRemoteAction(5, tmpEntity, new IRemoteCentre.ActionCallback<InteractDataEntity>() {
                    @Override
                    public void onSuccess(InteractDataEntity entity) {
                        // Success only logs; the raised count stays saved.
                        CentreLog.logData(TAG, "postShare success", tmpEntity);
                    }

                    @Override
                    public void onFailed(int errorCode, final String errorDescription) {
                        CentreLog.logData(TAG, "postShare failed", tmpEntity);
                        InteractBean theInteractBean = tmpEntity.getInteractBean();
                        // Failure takes the share back off with a floor of 0, so 13 returns to 12.
                        theInteractBean.setShareCount(Math.max(
                                0L,
                                theInteractBean.getShareCount() - 1L));

                        final List<InteractDataEntity> theEntityList = CollectionUtil.listOf(tmpEntity);
                        updateToLocal(theEntityList);
                    }
                });
            }
        });
    }

    /**
     * 6.互动信息的直接保存
     */
    public final void saveInteract(final InteractDataEntity entity) {
        // Null is ignored; otherwise the entity is written as given, with no counter changes and
        // no remote call.
        if (entity == null) {
            return;
        }
        final List<InteractDataEntity> entityList = CollectionUtil.listOf(entity);
        updateToLocal(entityList);
    }

    /**
     * 7.播放
     */
    public final void postPlay(@NonNull final InteractDataEntity entity) {

        // Start time for the cost reported in the callbacks; the cost covers the local load as
        // well as the remote request.
        final long startTime = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();
        params.put("played", entity.getId());
        params.put("action", "postPlay");
        // Reported asynchronously before the local load, so this play event goes out whether or
        // not the later request succeeds.
        StatReporter.reportAsync("play", "v_played", params);

        loadFromLocal(entity.getId(), new IGetLocalCallback<InteractDataEntity>() {
            @Override
            public void onFinish(InteractDataEntity localEntity) {
                CentreLog.logData(TAG, "postPlay, entity:", entity, localEntity);
                if (localEntity == null) {
                    localEntity = entity;
                }

                final InteractDataEntity tmpEntity = localEntity;
                tmpEntity.setAuthorId(entity.getAuthorId());
                tmpEntity.setRecoId(entity.getRecoId());
                // Play also copies the source type from the caller's entity, which none of the
                // other actions do.
                tmpEntity.setSourceType(entity.getSourceType());
                InteractBean interactBean = tmpEntity.getInteractBean();
                // The play count rises by one with a floor of 1, e.g. 99 becomes 100.
                interactBean.setPlayCount(Math.max(
                        1L,
                        interactBean.getPlayCount() + 1L));

                final List<InteractDataEntity> entityList = CollectionUtil.listOf(tmpEntity);
                updateToLocal(entityList);

                doRemoteAction(6, tmpEntity, new IRemoteCentre.ActionCallback<InteractDataEntity>() {
                    @Override
                    public void onSuccess(InteractDataEntity result) {
                        // Elapsed milliseconds since startTime: a start at 1000 and a success at
                        // 1350 report "350" under costTimeSuccess.
                        long costTime = System.currentTimeMillis() - startTime;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("played", entity.getId());
                        params.put("costTimeSuccess", String.valueOf(costTime));
                        // Same event name as the earlier report; the success case is told apart by
                        // the costTimeSuccess key.
                        StatReporter.reportEvent("play", "v_played", params);
                        CentreLog.logData(TAG, "postPlay success", tmpEntity);
                    }

                    @Override
                    public void onFailed(int errorCode, final String errorDescription) {
                        long costTime = System.currentTimeMillis() - startTime;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("played", entity.getId());
                        params.put("costTimeFailed", String.valueOf(costTime));
                        // The failure case is told apart by costTimeFailed together with
                        // failedMsg, which holds the remote error description.
                        params.put("failedMsg", errorDescription);
                        StatReporter.reportEvent("play", "v_played", params);
                        CentreLog.logData(TAG, "postPlay failed", tmpEntity);
                        InteractBean theInteractBean = tmpEntity.getInteractBean();
                        // The play count goes back down by one with a floor of 0.
                        theInteractBean.setPlayCount(Math.max(
                                0L,
                                theInteractBean.getPlayCount() - 1L));
                        final List<InteractDataEntity> theEntityList = CollectionUtil.listOf(tmpEntity);
                        updateToLocal(theEntityList);
                    }
                });
            }
        });
    }

    /**
     * 8.添加评论
     */
    public final void postComment(@NonNull final InteractDataEntity entity) {
        // Only the local comment count changes; nothing is sent from here and there is no failure
        // path, so the raised count stays.
        loadFromLocal(entity.getId(), new IGetLocalCallback<InteractDataEntity>() {
            @Override
            public void onFinish(InteractDataEntity localEntity) {
                CentreLog.logData(TAG, "postComment, entity:", entity, localEntity);
                if (localEntity == null) {
                    localEntity = entity;
                }

                final InteractDataEntity tmpEntity = localEntity;
                tmpEntity.setAuthorId(entity.getAuthorId());
                tmpEntity.setRecoId(entity.getRecoId());
                InteractBean interactBean = tmpEntity.getInteractBean();
                // The comment count rises by one with a floor of 1, e.g. 0 becomes 1.
                interactBean.setCommentCount(Math.max(
                        1L,
                        interactBean.getCommentCount() + 1L));

                final List<InteractDataEntity> entityList = CollectionUtil.listOf(tmpEntity);
                updateToLocal(entityList);
            }
        });
    }

    /**
     * 9.表情
     */
    public final void sendEmoji(@NonNull final InteractDataEntity entity, final IRemoteCentre.ActionCallback<InteractDataEntity> callback, @NonNull final String from) {
        // Same network and login gate as the vote actions; on either failure no callback runs.
        if (!NetworkUtil.isConnected()) {
            ToastDispatcher.showShort(AppGlobals.getContext(), AppGlobals.getContext().getResources().getString(R.string.network_no_connection));
            return;
        }
        if (!AccountManager.getInstance().isLogined()) {
            AccountManager.getInstance().login(from, AppGlobals.getContext());
            return;
        }
        loadFromLocal(entity.getId(), new IGetLocalCallback<InteractDataEntity>() {
            @Override
            public void onFinish(InteractDataEntity localEntity) {
                CentreLog.logData(TAG, "sendEmoji, entity:", entity, localEntity);
                if (localEntity == null) {
                    localEntity = entity;
                }
                final InteractDataEntity tmpEntity = localEntity;
                tmpEntity.setAuthorId(entity.getAuthorId());
                tmpEntity.setRecoId(entity.getRecoId());
                // Running total of the emojis actually written into the option JSON; it is added
                // to the vote total after the loop.
                long sendEmojiCount = 0;
                InteractBean interactBean = tmpEntity.getInteractBean();
                VoteCountBean voteCountBean = interactBean.getVoteCount();
                // Missing vote beans are created and attached, so the counts below always have a
                // place to go and become part of the saved row.
                if (voteCountBean == null) {
                    voteCountBean = new VoteCountBean();
                    interactBean.setVoteCount(voteCountBean);
                }
                VoteInfoBean voteInfoBean = voteCountBean.getVoteInfo();
                if (voteInfoBean == null) {
                    voteInfoBean = new VoteInfoBean();
                    voteCountBean.setVoteInfo(voteInfoBean);
                }

                String optionInfo = voteCountBean.getOptionInfo();
                // The option info holds per-emoji counts as a JSON object string; when parsing
                // yields null, counting starts from an empty object.
                JSONObject optionInfoObject = JsonUtils.parseJsonObject(optionInfo);
                if (optionInfoObject == null) {
                    optionInfoObject = new JSONObject();
                }
                // 本次发送的表情数取自传入的数据
                HashMap<String, Integer> emojiMap = entity.getEmojiCountMap();
                // The caller's map must be non-null; a null map, or a null count that fails to
                // unbox, would throw during this loop.
                Iterator<Map.Entry<String, Integer>> iterator = emojiMap.entrySet().iterator();
                String key;
                int oldValue;
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> entry = iterator.next();
                    key = entry.getKey();
                    // A key that is not yet present counts from 0.
                    oldValue = optionInfoObject.optInt(key, 0);
                    // The new value is the old one plus the sent count, at least 1: old 2 plus 3
                    // sent gives 5, and a new key with 1 sent gives 1.
                    int newValue = Math.max(1, oldValue + entry.getValue());
                    try {
                        optionInfoObject.put(key, newValue);
                        // Added only after a successful put, so a key that JSONObject rejects is
                        // left out of both the JSON and the total.
                        sendEmojiCount += entry.getValue();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Example: options {"a":2} with {"a":3,"b":1} sent become {"a":5,"b":1},
                // sendEmojiCount is 4, and a total of 10 becomes 14; the floor is 1.
                voteInfoBean.setTotalCount(Math.max(1L, voteInfoBean.getTotalCount() + sendEmojiCount));
                optionInfo = optionInfoObject.toString();
                // The merged JSON string replaces the stored option info before the row is saved.
                voteCountBean.setOptionInfo(optionInfo);

                final List<InteractDataEntity> entityList = CollectionUtil.listOf(tmpEntity);
                updateToLocal(entityList);

                // This is set after the local save, so the entity passed to doRemoteAction carries this
                // send's per-emoji counts. When no cached row existed, tmpEntity is the caller's
                // entity and this sets the map it already holds.
                tmpEntity.setEmojiCountMap(emojiMap);

                // Action code 7; tmpEntity carries the updated option JSON and this send's
                // per-emoji map to the remote side.
                doRemoteAction(7, tmpEntity, new IRemoteCentre.ActionCallback<InteractDataEntity>() {
                    @Override
                    public void onSuccess(InteractDataEntity entity) {
                        CentreLog.logData(TAG, "sendEmoji success", tmpEntity);
                        if (callback != null) {
                            callback.onSuccess(entity);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, final String errorDescription) {
                        // Failure only forwards the error; the raised emoji and total counts stay
                        // saved locally.
                        CentreLog.logData(TAG, "sendEmoji failed", tmpEntity);
                        if (callback != null) {
                            callback.onFailed(errorCode, errorDescription);
                        }
                    }
                });
            }
        });
    }
}
