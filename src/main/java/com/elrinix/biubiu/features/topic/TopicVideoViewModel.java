package com.elrinix.biubiu.features.topic;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.features.base.card.CardDataSourceManager;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.datasource.ICardDataSource;
import com.elrinix.biubiu.framework.arch.BaseViewModel;

import java.util.List;

/**
 * dataSource must be assigned before the live data is first created, since createMutableData()
 * reads it without a null check.
 */
public class TopicVideoViewModel extends BaseViewModel<List<CardEntity>>
        implements ICardDataSource.OnStateListener {
    ICardDataSource dataSource;

    @NonNull
    @Override
    protected final MutableLiveData<List<CardEntity>> createMutableData() {
        return (MutableLiveData) dataSource.getLiveData();
    }

    @Override
    protected final void onCleared() {
        super.onCleared();
        // Unregistered from the manager before it is destroyed. Skipped when no data source was
        // set.
        if (dataSource != null) {
            CardDataSourceManager.getInstance().releaseDataSource(dataSource);
            dataSource.destroy();
        }
    }

    @Override
    public void onDataSourceReset() {
        if (resetListener != null) {
            resetListener.onDataReset();
        }
    }
}
