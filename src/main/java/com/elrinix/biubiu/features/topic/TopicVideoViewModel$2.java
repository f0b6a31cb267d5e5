package com.elrinix.biubiu.features.topic;

import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.failure.Failure;

import java.util.List;
import java.util.Map;

final class TopicVideoViewModel$2 extends AsyObserverAdapter<Map<String, Boolean>> {
    TopicVideoViewModel$2(TopicVideoViewModel model, AsyObserverAdapter<Map<String, Boolean>> callback) {
        this.model = model;
        this.callback = callback;
    }

    final TopicVideoViewModel model;
    final AsyObserverAdapter<Map<String, Boolean>> callback;

    @Override
    public final void onSuccess2(Map<String, Boolean> map) {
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
            callback.onSuccess2(map);
        }
    }

    @Override
    public final void onFailure(Failure failure) {
        if (callback != null) {
            callback.onFailure(failure);
        }
    }
}
