/*
 * Loads follow-list pages and merges them into one list, which is posted to liveData and passed to
 * the caller's observer. When offline, loadFollowList fails at once with a NetworkErrorFailure.
 * Otherwise it starts a background task whose action hands the request to the loader. The loader's
 * callback does the merging and reporting, while the task's own observer only forwards failures.
 * lastQuery and items persist across calls, so one repository instance holds one paging session.
 */
package com.elrinix.biubiu.features.profile.follow.repository;

import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.elrinix.biubiu.features.base.card.datasource.Aspect;
import com.elrinix.biubiu.features.profile.follow.service.ResponseBean;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.data.Either;
import com.elrinix.biubiu.framework.arch.failure.EmptyDataFailure;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.failure.NetworkErrorFailure;
import com.elrinix.biubiu.request.core.ResponseListener;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.sigma.base.asytool.AsyScheduler;
import com.elrinix.sigma.base.asytool.AsyTask;

import java.util.ArrayList;
import java.util.List;

public final class FollowListRepository {
    public MutableLiveData<List<ResponseBean>> liveData = new MutableLiveData<>();
    /**
     * Cursor of the last page accepted; it starts null, so the first non-empty cursor never
     * matches it.
     */
    String lastQuery;
    IDataSourceLoader loader = new DefaultDataSourceLoader();
    /**
     * Pages accumulate here across calls; a load with an empty cursor starts the list again.
     */
    List<ResponseBean> items = new ArrayList<>();

    public final void loadFollowList(String tabTitle, String itemId, Aspect aspect, String cursor,
                                     AsyObserverAdapter<List<ResponseBean>> observer) {
        // Checked on the caller's thread before any task is created, so offline calls never reach
        // the loader.
        if (!NetworkUtil.isNetworkAvailable()) {
            observer.dispatchResult(Either.ofLeft(new NetworkErrorFailure()));
            return;
        }
        AsyAction action = new AsyAction() {
            @Override
            public final Object run() {
                loader.loadData(tabTitle, itemId, aspect, cursor, new ResponseListener<ResponseData>() {
                    @Override
                    public final void onResponse(ResponseData response) {
                        // A null response dispatches nothing to the observer.
                        if (response != null) {
                            // A page is merged once per cursor; an empty cursor always replaces the list
                            if (TextUtils.isEmpty(cursor) || !cursor.equals(lastQuery)) {
                                lastQuery = cursor;
                                // lastQuery is already set at this point, so a page with null data
                                // still marks its cursor as seen.
                                if (response.getData() != null) {
                                    if (TextUtils.isEmpty(cursor)) {
                                        items.clear();
                                    }
                                    items.addAll(response.getData());
                                    liveData.postValue(items);
                                }
                            }
                            // Tested on the accumulated list, not on this page. After cursor ""
                            // brings 15 items, an empty page for "c1" still dispatches those 15 as
                            // success, and a repeated cursor re-dispatches the same list
                            // unchanged.
                            if (CollectionUtil.isCollectionEmpty(items)) {
                                observer.dispatchResult(Either.ofLeft(new EmptyDataFailure()));
                            } else {
                                observer.dispatchResult(Either.ofRight(items));
                            }
                        }
                    }
                });
                // Returned at once, before the response arrives; the real result goes through the
                // listener, not the task.
                return Either.ofRight(null);
            }
        };
        AsyTask task = AsyTask.create(action);
        task.subscribeOn = AsyScheduler.Thread.bg;
        task.observeOn = AsyScheduler.Thread.ui;
        // The listener above reports the result; the task reports only the action's errors.
        task.observer = new AsyObserverAdapter<List<ResponseBean>>() {
            @Override
            public void onFailure(Failure failure) {
                observer.onFailure(failure);
            }

            @Override
            public void onSuccess(List<ResponseBean> data) {
            }
        };
        task.start();
    }
}
