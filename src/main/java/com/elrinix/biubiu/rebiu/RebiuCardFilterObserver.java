/*
 * Passes on the result of an asynchronous card lookup to a wrapped observer, but first prunes the
 * view model's card list when the view model has no data source. The success value is read as a
 * map from card item id to a Boolean flag. Cards whose flag is true are removed from the list in
 * the view model's live data, and that data is set again only if something was removed. Failures
 * go straight to the wrapped observer.
 */
package com.elrinix.biubiu.rebiu;

import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.failure.Failure;

import java.util.List;
import java.util.Map;

final class RebiuCardFilterObserver extends AsyObserverAdapter {

    RebiuCardFilterObserver(RebiuListViewModel model, AsyObserverAdapter asyObserverAdapter) {
        super();
        this.viewModel = model;
        this.observer = asyObserverAdapter;
    }
    final RebiuListViewModel viewModel;
    final AsyObserverAdapter observer;

    @Override
    public final void onSuccess(Object o) {

            final Map map = (Map) o;
                // 没有数据源时，移除映射中标记为true的卡片
                if (viewModel.dataSource == null) {
                    // 卡片
                    List<CardEntity> cards = (List<CardEntity>) viewModel.getMutableData().getValue();
                    if (cards != null) {
                        // 是否需要更新列表
                        boolean needUpdate = false;
                        // Walks backwards so that removing index i does not shift the indexes
                        // still to visit; e.g. with ids [a, b, c] and a and c flagged, c goes at
                        // i=2, then a at i=0, leaving [b].
                        for (int i = cards.size() - 1; i >= 0; i--) {
                            if ((Boolean) map.get(cards.get(i).getItemId())) {
                                cards.remove(i);
                                needUpdate = true;
                            }
                        }
                        if (needUpdate) {
                            // Setting the same list instance again makes live-data observers see
                            // the in-place removals.
                            viewModel.getMutableData().setValue(cards);
                        }
                    }
                }
                // The wrapped observer is optional; when present it gets the original map whether
                // or not any card was removed.
                if (observer != null) {
                    observer.onSuccess(map);
                }
    }

    @Override
    public final void onFailure(Failure failure) {
        if (observer != null) {
            observer.onFailure(failure);
        }
    }
}
