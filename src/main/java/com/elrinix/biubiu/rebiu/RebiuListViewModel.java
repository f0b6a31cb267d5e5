/*
 * Holds the card list for the Rebiu screen, backed by a card data source whose live data becomes
 * this view model's mutable data. The source is assigned from within the package, and
 * createMutableData dereferences it, so it must be non-null whenever that method is called. When
 * the view model is cleared, the source is handed back to the shared manager and destroyed. A
 * reset reported by the source is forwarded to the reset listener.
 */
package com.elrinix.biubiu.rebiu;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.features.base.card.CardDataSourceManager;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.datasource.ICardDataSource;
import com.elrinix.biubiu.features.post.IPublishListener;
import com.elrinix.biubiu.framework.arch.BaseViewModel;
import com.elrinix.biubiu.ugc.core.UgcCardDataSource;

import java.util.List;

/**
 * @Desc: Rebiu的ViewModel
 */
public class RebiuListViewModel extends BaseViewModel<List<CardEntity>> implements ICardDataSource.OnStateListener {
    /* package */ ICardDataSource dataSource;

    /**
     * Only a UGC data source carries a publish listener; with any other source, or none, the call
     * does nothing.
     */
    public final void setPublishListener(IPublishListener publishListener) {
        if (dataSource != null && dataSource instanceof UgcCardDataSource) {
            ((UgcCardDataSource) dataSource).publishListener = publishListener;
        }
    }

    @NonNull
    @Override
    protected final MutableLiveData<List<CardEntity>> createMutableData() {
        // The raw cast adapts the source's live data to the list type the base class expects.
        return (MutableLiveData) dataSource.getLiveData();
    }

    @Override
    protected final void onCleared() {
        super.onCleared();
        // With no source set there is nothing to release; otherwise it is returned to the manager
        // and then destroyed.
        if (dataSource != null) {
            CardDataSourceManager.getInstance().releaseDataSource(dataSource);
            dataSource.destroy();
        }
    }

    @Override
    public void onDataSourceReset() {
        // The reset listener may be absent, in which case the reset is not reported.
        if (resetListener != null) {
            resetListener.onDataReset();
        }
    }
}
