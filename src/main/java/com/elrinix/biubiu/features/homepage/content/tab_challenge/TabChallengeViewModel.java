/*
 * Supplies the challenge tab's card list from a data source taken from CardDataSourceManager,
 * filtered through a CardTypeMatcher that decides each card's view type. The constructor registers
 * a type mapping and an interceptor, then subscribes to data-source resets, which are forwarded to
 * the listener the fragment sets. onCleared hands the data source back to the manager.
 */
package com.elrinix.biubiu.features.homepage.content.tab_challenge;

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
import com.elrinix.common.util.collection.CollectionUtil;

import java.util.List;

public class TabChallengeViewModel extends BaseViewModel<List<CardEntity>> implements ICardDataSource.OnStateListener {

    /**
     * Package-private so the fragment can call loadData on it directly.
     */
    ICardDataSource dataSource;

    public TabChallengeViewModel() {
        dataSource = CardDataSourceManager.getInstance().getDataSource(CardDataSourceType.HOME_TAB_CHALLENGE);
        // typeMatcher is declared below, but as a field initializer it is assigned before this
        // constructor body runs.
        typeMatcher.registerType(621, 0,0);
        // A type-0 card whose list is null or empty (sizeOf <= 0) becomes -100, and every other
        // type passes through. For example, type 0 with 0 items gives -100, and type 0 with 3
        // items stays 0.
        typeMatcher.addInterceptor(new CardTypeMatcher.Interceptor() {
            @Override
            public final int onInterceptMatch(int type, CardEntity cardEntity) {
                CardBean cardBean = cardEntity.getCardBean();
                boolean result = true;
                if(type == 0 && CollectionUtil.sizeOf(cardBean.getList()) <= 0) {
                    result = false;
                }

                // 没有内容的挑战卡片改用无效卡片类型
                if(!result) {
                    type = -100;
                }
                return type;
            }
        });
        dataSource.addOnStateListener(this);
    }

    private CardTypeMatcher typeMatcher = new CardTypeMatcher();

    @Override
    @NonNull
    protected final MutableLiveData<List<CardEntity>> createMutableData() {
        // The fragment observes live data already run through the type matcher, so each entity
        // arrives with its view type settled.
        return dataSource.getLiveData(new CardFilterProcessor(typeMatcher));
    }

    @Override
    protected final void onCleared() {
        super.onCleared();
        // Hands the data source back to the manager once the view model is cleared.
        CardDataSourceManager.getInstance().releaseDataSource(dataSource);
    }

    @Override
    public void onDataSourceReset() {
        // Before the fragment sets a listener, resets are ignored.
        if (resetListener != null) {
            resetListener.onDataReset();
        }
    }
}
