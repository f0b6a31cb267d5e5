/*
 * Supplies the card list for a user's personal details page. The constructor sets up a
 * CardTypeMatcher whose interceptor rejects type 3 cards that lack video, author or interaction
 * data. switchUser binds the model to the data source for one user, and createMutableData wraps
 * that source's live data in a filter built on the matcher. switchUser must run before the live
 * data is first created, because createMutableData reads dataSource.
 */
package com.elrinix.biubiu.features.me;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.features.base.card.CardDataSourceManager;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.CardFilterProcessor;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.datasource.ICardDataSource;
import com.elrinix.biubiu.features.base.card.matcher.CardTypeMatcher;
import com.elrinix.biubiu.framework.arch.BaseViewModel;

import java.util.List;

public class MeViewModel extends BaseViewModel<List<CardEntity>> implements ICardDataSource.OnStateListener {
    private String userId;
    private CardTypeMatcher matcher;
    ICardDataSource dataSource;

    public MeViewModel() {
        matcher = new CardTypeMatcher();
        matcher.registerType(622, 1, 3);
        matcher.addInterceptor(new CardTypeMatcher.Interceptor() {
            @Override
            public int onInterceptMatch(int actualType, CardEntity entity) {
                boolean isValid = true;
                CardBean bean = entity.getCardBean();

                // video cards need video, author and interaction data
                if (actualType == 3 && (bean.getVideo() == null || bean.getCpInfo() == null || bean.getInteract() == null)) {
                    isValid = false;
                }

                if (!isValid) {
                    // Returned in place of the actual type for an incomplete card, so that card is
                    // not matched as type 3.
                    return -100;
                }
                return actualType;
            }
        });
    }

    public final void switchUser(String newUserId) {
        if (dataSource != null) {
            // Stops listening and hands the old source back to the manager before replacing it, so
            // the old user's resets no longer reach this model.
            dataSource.removeOnStateListener(this);
            CardDataSourceManager.getInstance().releaseDataSource(dataSource);
        }
        userId = newUserId;

        dataSource = CardDataSourceManager.getInstance().obtainDataSource(CardDataSourceType.PERSONAL_DETAILS, newUserId, true);
        dataSource.addOnStateListener(this);

        // Drops the live data built from the previous source, so createMutableData can build it
        // again from the new one.
        mutableData = null;
    }

    @NonNull
    @Override
    protected final MutableLiveData<List<CardEntity>> createMutableData() {
        return dataSource.getLiveData(new CardFilterProcessor(matcher));
    }

    @Override
    protected final void onCleared() {
        super.onCleared();
        if (dataSource != null) {
            CardDataSourceManager.getInstance().releaseDataSource(dataSource);
        }
    }

    @Override
    public void onDataSourceReset() {
        // Forwards a data source reset to the listener held by the base class, if one is set.
        if (resetListener != null) {
            resetListener.onDataReset();
        }
    }
}
