package com.elrinix.biubiu.features.videopage.model;

import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.failure.Failure;

import java.util.List;
import java.util.Map;

/**
 * Wraps an observer whose result maps item ids to booleans. While the source is live and not
 * exhausted, the result is forwarded untouched. Otherwise, ids mapped to true are removed from the
 * current list locally.
 */
public final class VideoPageViewModel$2 extends AsyObserverAdapter {
    final AsyObserverAdapter delegate;
    final VideoPageViewModel model;

    public VideoPageViewModel$2(VideoPageViewModel videoPageViewModel, AsyObserverAdapter observer) {
        super();
        model = videoPageViewModel;
        delegate = observer;
    }

    @Override
    public final void onSuccess2(Object o) {
        Map<String, Boolean> result;

        result = (Map<String, Boolean>) o;

        if (model.dataSource != null && !model.exhausted) {
            if (delegate != null) {
                delegate.onSuccess2(result);
            }
            return;
        }
        List<CardEntity> cardEntities = model.getMutableData().getValue();
        boolean removed = false;
        if (cardEntities != null) {
            // Walks backwards so that removing by index does not skip the next element.
            for (int i = cardEntities.size() - 1;i >= 0; i--) {
                if (result.get(cardEntities.get(i).getItemId())) {
                    cardEntities.remove(i);
                    removed = true;
                }

            }

            // The list is posted again only when something was removed.
            if (removed)
                model.getMutableData().setValue(cardEntities);
        }


        if (delegate != null) {
            delegate.onSuccess2(result);
            return;
        }

    }

    @Override
    public final void onFailure(Failure failure) {
        if (delegate != null) {
            delegate.onFailure(failure);
            return;
        }

    }
}
