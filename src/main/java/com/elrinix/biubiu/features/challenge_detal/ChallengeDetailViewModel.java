/*
 * Owns the activity's card data source and turns it into filtered LiveData. The activity assigns
 * dataSource and typeMatcher before it first reads the LiveData, because createMutableData builds
 * it from both. Data source resets are forwarded to the reset listener, and clearing returns the
 * data source to the shared manager.
 */
package com.elrinix.biubiu.features.challenge_detal;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.features.base.card.CardDataSourceManager;
import com.elrinix.biubiu.features.base.card.CardFilterProcessor;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.datasource.ICardDataSource;
import com.elrinix.biubiu.features.base.card.matcher.CardTypeMatcher;
import com.elrinix.biubiu.framework.arch.BaseViewModel;

import java.util.List;

public class ChallengeDetailViewModel extends BaseViewModel<List<CardEntity>> implements ICardDataSource.OnStateListener {
    ICardDataSource dataSource;
    CardTypeMatcher typeMatcher;

    @Override
    protected void onCleared() {
        super.onCleared();
        // Null when the view model is cleared before the activity assigned a data source.
        if (null != dataSource) {
            CardDataSourceManager.getInstance().releaseDataSource(dataSource);
        }
    }

    @NonNull
    @Override
    protected MutableLiveData<List<CardEntity>> createMutableData() {
        return dataSource.getLiveData(new CardFilterProcessor(typeMatcher));
    }

    @Override
    public void onDataSourceReset() {
        // With no listener set, the reset is dropped.
        if (resetListener != null) {
            resetListener.onDataReset();
        }
    }
}
