/*
 * Contract for fetching one page of follow data asynchronously into a callback.
 */
package com.elrinix.biubiu.features.profile.follow.repository;

import com.elrinix.biubiu.features.base.card.datasource.Aspect;
import com.elrinix.biubiu.request.core.ResponseListener;

public interface IDataSourceLoader<T> {

    void loadData(String tabTitle, String itemId, Aspect aspect, String cursor,
                  ResponseListener<T> callback);
    /**
     * Items requested per page.
     */
    int PAGE_SIZE = 15;
    //加载数据 返回ResponseBean数据
}
