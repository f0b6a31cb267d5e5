/*
 * Exposes a card data source's live list to the UI and releases that source when the view model is
 * cleared. Nested helpers let the source reject incomplete video cards and apply delete results to
 * the list before the caller's callback runs.
 */
package com.elrinix.biubiu.features.topic;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.features.base.card.CardDataSourceManager;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.datasource.ICardDataSource;
import com.elrinix.biubiu.features.base.card.matcher.CardTypeMatcher;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.BaseViewModel;
import com.elrinix.biubiu.framework.arch.failure.Failure;

import java.util.List;
import java.util.Map;

public class TopicVideoViewModel extends BaseViewModel<List<CardEntity>>
        implements ICardDataSource.OnStateListener {
    /**
     * Assigned from outside the class; createMutableData reads it without a null check, and
     * onCleared releases it.
     */
    ICardDataSource dataSource;

    @NonNull
    @Override
    protected final MutableLiveData<List<CardEntity>> createMutableData() {
        return (MutableLiveData) dataSource.getLiveData();
    }

    @Override
    protected final void onCleared() {
        super.onCleared();
        // The source is released from the shared manager before it is destroyed.
        if (dataSource != null) {
            CardDataSourceManager.getInstance().releaseDataSource(dataSource);
            dataSource.destroy();
        }
    }

    @Override
    public void onDataSourceReset() {
        // resetListener is inherited; reset notifications are dropped while it is unset.
        if (resetListener != null) {
            resetListener.onDataReset();
        }
    }

    static final class IncompleteVideoCardInterceptor implements CardTypeMatcher.Interceptor {
        IncompleteVideoCardInterceptor(TopicVideoViewModel model) {
            this.model = model;
        }

        final TopicVideoViewModel model;

        // Card type 4 without video, author or interaction data is filtered out
        @Override
        public final int onInterceptMatch(int cardType, CardEntity cardEntity) {
            CardBean rocketCardBean = cardEntity.getCardBean();
            boolean special =
                    cardType == 4 && ((rocketCardBean.getVideo() == null
                    || rocketCardBean.getCpInfo() == null) || rocketCardBean.getInteract() == null);
            return special ? -100 : cardType;
        }
    }

    static final class DeleteResultObserver extends AsyObserverAdapter<Map<String, Boolean>> {
        DeleteResultObserver(TopicVideoViewModel model, AsyObserverAdapter<Map<String, Boolean>> callback) {
            this.model = model;
            this.callback = callback;
        }

        final TopicVideoViewModel model;
        final AsyObserverAdapter<Map<String, Boolean>> callback;

        /**
         * The list is edited here only when the model has no data source. It is walked backwards,
         * so removing index i never shifts entries not yet visited, and setValue runs only if
         * something was removed. Example: [a, b, c] with b mapped to true leaves [a, c]. The
         * caller's callback gets the map either way.
         */
        @Override
        public final void onSuccess(Map<String, Boolean> map) {
            if (model.dataSource == null) {
                List<CardEntity> entityList = model.getMutableData().getValue();
                boolean hasRemoved = false;
                if (entityList != null) {
                    for (int i = entityList.size() - 1; i >= 0; i--) {
                        CardEntity low = entityList.get(i);
                        if (map.get(low.getItemId())) {
                            entityList.remove(i);
                            hasRemoved = true;
                        }
                    }
                    if (hasRemoved) {
                        model.getMutableData().setValue(entityList);
                    }
                }
            }

            if (callback != null) {
                callback.onSuccess(map);
            }
        }

        @Override
        public final void onFailure(Failure failure) {
            if (callback != null) {
                callback.onFailure(failure);
            }
        }
    }
}
