/*
 * Connects the new-content tab's card list to a UgcCardDataSource layered on the HOME_TAB_NEW
 * source obtained from CardDataSourceManager. The constructor sets up a CardTypeMatcher whose
 * interceptor rejects cards with incomplete beans. It then exposes the data source's LiveData as
 * this view model's data and listens for resets. On clearing, the data source is released and
 * destroyed, and the caption callback is detached if a caption source is set.
 */
package com.elrinix.biubiu.features.homepage.content.tab_new;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.features.base.card.CardDataSourceManager;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.datasource.ICardDataSource;
import com.elrinix.biubiu.features.base.card.matcher.CardTypeMatcher;
import com.elrinix.biubiu.features.homepage.content.tab_new.model.CaptionSource;
import com.elrinix.biubiu.framework.arch.BaseViewModel;
import com.elrinix.biubiu.ugc.core.UgcCardDataSource;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.other.AssertUtil;

import java.util.List;

public class TabNewViewModel extends BaseViewModel<List<CardEntity>> implements ICardDataSource.OnStateListener {
    ICardDataSource cardDataSource;
    CaptionSource captionSource;

    public TabNewViewModel() {
        ICardDataSource parentDataSource = CardDataSourceManager.getInstance().getDataSource(CardDataSourceType.HOME_TAB_NEW);
        CardTypeMatcher typeMatcher = new CardTypeMatcher();
        typeMatcher.registerType(111, 111, 5);
        typeMatcher.registerType(622, 0, 2);
        typeMatcher.registerType(621, 0, 1);
        // Runs after a type has been matched. Type 2 needs video, cpInfo and interact beans, and
        // type 1 needs a non-empty list and title. Any other type passes through unchanged, and a
        // failed check turns the result into -100.
        typeMatcher.addInterceptor(new CardTypeMatcher.Interceptor() {
            @Override
            public final int onInterceptMatch(int matchedCardType, CardEntity cardEntity) {
                boolean matched = true;
                CardBean cardBean = cardEntity.getCardBean();
                if (matchedCardType == 2) {
                    AssertUtil.checkNotNull(cardBean, null);
                    if (cardBean.getVideo() == null ||
                        cardBean.getCpInfo() == null ||
                        cardBean.getInteract() == null) {
                        // bean错误
                        matched = false;
                    }
                } else if (matchedCardType == 1) {
                    AssertUtil.checkNotNull(cardBean, null);
                    if (CollectionUtil.sizeOf(cardBean.getList()) <= 0 || !StringUtil.isNotEmpty(cardBean.getTitle())) {
                        // bean错误
                        matched = false;
                    }
                }
                // -100 marks a card whose bean is invalid
                return matched ? matchedCardType : -100;
            }
        });
        // The matcher and parent source go into the child source, so the checks above apply to
        // every card it produces.
        cardDataSource = new UgcCardDataSource(CardDataSourceType.HOME_TAB_NEW, CardDataSourceType.HOME_TAB_NEW.groupId, parentDataSource, typeMatcher);
        cardDataSource.addOnStateListener(this);
    }

    @NonNull
    @Override
    protected final MutableLiveData<List<CardEntity>> createMutableData() {
        // The cast is needed because the data source hands out its LiveData under a wider type;
        // this view model uses that same object as its data.
        return (MutableLiveData<List<CardEntity>>) cardDataSource.getLiveData();
    }

    @Override
    protected final void onCleared() {
        super.onCleared();
        if (cardDataSource != null) {
            CardDataSourceManager.getInstance().releaseDataSource(cardDataSource);
            cardDataSource.destroy();
        }
        if (captionSource != null) {
            // Pending caption runnables read source.callback when they run, so nulling it stops
            // late deliveries to a cleared view model.
            captionSource.callback = null;
        }
    }

    @Override
    public void onDataSourceReset() {
        // The reset is forwarded only when a listener is attached and is dropped otherwise.
        if (resetListener != null) {
            resetListener.onDataReset();
        }
    }
}
