/*
 * Takes the HOME_TAB_BIU card data source from CardDataSourceManager and exposes its LiveData,
 * filtered by a CardTypeMatcher, as this view model's data. The matcher registers two raw card
 * types, and an interceptor turns cards that lack required fields into view type -100. The
 * constructor registers the view model as the source's state listener, and it forwards source
 * resets to the fragment's reset listener. onCleared hands the source back to the manager.
 */
package com.elrinix.biubiu.features.homepage.content.tab_biu;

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
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.text.StringUtil;

import java.util.List;

public class TabBiuViewModel extends BaseViewModel<List<CardEntity>> implements ICardDataSource.OnStateListener {

    /**
     * Package-private so TabBiuFragment can call loadData on it directly.
     */
    ICardDataSource cardDataSource = CardDataSourceManager.getInstance().getDataSource(CardDataSourceType.HOME_TAB_BIU);

    private CardTypeMatcher cardTypeMatcher = new CardTypeMatcher();

    public TabBiuViewModel() {
        cardTypeMatcher.registerType(622, 0, 2);
        cardTypeMatcher.registerType(621, 0, 1);

        // 数据不完整的卡片改用 -100 类型展示
        cardTypeMatcher.addInterceptor(new CardTypeMatcher.Interceptor() {
            @Override
            public final int onInterceptMatch(int viewType, CardEntity data) {
                boolean valid = true;

                // The bean is only null-checked for view types 1 and 2; any other view type is
                // returned unchanged.
                CardBean cardBean = data.getCardBean();
                if (viewType == 2) {
                    AssertUtil.checkNotNull(cardBean, null);
                    if (cardBean.getVideo() == null || cardBean.getCpInfo() == null || cardBean.getInteract() == null) {
                        valid = false;
                    }
                } else if (viewType == 1) {
                    AssertUtil.checkNotNull(cardBean, null);
                    // A type 1 card is incomplete when its list is null or empty or its title is
                    // empty; for example, a titled card with no list items becomes -100.
                    if (CollectionUtil.sizeOf(cardBean.getList()) <= 0 || !StringUtil.isNotEmpty(cardBean.getTitle())) {
                        valid = false;
                    }
                }

                return !valid ? -100 : viewType;
            }

        });

        cardDataSource.addOnStateListener(this);
    }

    @NonNull
    @Override
    protected final MutableLiveData<List<CardEntity>> createMutableData() {
        // The filter processor applies the matcher to the data the source delivers.
        return cardDataSource.getLiveData(new CardFilterProcessor(cardTypeMatcher));
    }


    @Override
    protected final void onCleared() {
        super.onCleared();

        CardDataSourceManager.getInstance().releaseDataSource(cardDataSource);
    }

    @Override
    public void onDataSourceReset() {
        // A reset may arrive before the fragment sets a listener, in which case it is dropped.
        if (resetListener != null) {
            resetListener.onDataReset();
        }
    }
}
