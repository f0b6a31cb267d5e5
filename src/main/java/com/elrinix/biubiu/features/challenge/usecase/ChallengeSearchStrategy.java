package com.elrinix.biubiu.features.challenge.usecase;

import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.challenge.entity.ChallengeItemEntity;
import com.elrinix.biubiu.framework.arch.data.Either;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.failure.NetworkErrorFailure;
import com.elrinix.biubiu.framework.arch.failure.NoMoreDataFailure;
import com.elrinix.biubiu.request.core.ResponseListener;
import com.elrinix.biubiu.request.impl.challenge.list.entity.ChallengeResponseBean;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.collection.CollectionUtil.ElementConverter;
import com.elrinix.common.util.collection.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects paged search results and publishes them to the live data.
 */
public final class ChallengeSearchStrategy implements ResponseListener {

  /**
   * Accumulates across pages of one keyword. The model clears it when a new search starts.
   */
  List<ChallengeItemEntity> items = new ArrayList<>();
  private MutableLiveData<Either<Failure, List<ChallengeItemEntity>>> liveData;
  /**
   * Written by the model's delayed task. page starts at 1, and each load-more increments it just
   * before the request; a failed reply gives the page back.
   */
  String keyword;
  int page = 1;

  /**
   * The delayed request not yet sent. The model removes it before posting a newer one.
   */
  Runnable pendingTask;

  public ChallengeSearchStrategy(MutableLiveData<Either<Failure, List<ChallengeItemEntity>>> liveData) {
    this.liveData = liveData;
  }

  /**
   * This one listener serves every request. A reply tagged with another keyword than the current
   * one answers an earlier search and is dropped; any other reply is merged into items whichever
   * page it answers.
   */
  @Override
  public void onResponse(Object result) {
    ChallengeResponseBean response = (ChallengeResponseBean) result;
    if (response != null && !TextUtils.equals(response.searchkey, keyword)) {
      return;
    }
    // Only status 200000 counts as success. A null response or any other status becomes
    // NetworkErrorFailure.
    if (response != null
        && response.status == 200000) {
      // A missing or empty page ends paging with NoMoreDataFailure.
      if (response.data == null
          || CollectionUtil.isCollectionEmpty(response.data.items)) {
        Either<Failure, List<ChallengeItemEntity>> failure =
            Either.ofLeft(new NoMoreDataFailure());
        liveData.postValue(failure);
      } else {
        /**
         * First we covert CardBean into ChallengeItemEntity,
         * then we exclude the ChallengeItemEntity already added
         */
        List<ChallengeItemEntity> list = CollectionUtil.convertAll(response.data.items,
            new ElementConverter<CardBean, ChallengeItemEntity>() {
              @Override
              public ChallengeItemEntity convert(CardBean itemResponseBean) {
                ChallengeItemEntity entity = new ChallengeItemEntity();

                entity.id = itemResponseBean.getId();
                entity.name = itemResponseBean.getTitle();
                entity.challengtCount = String.valueOf(itemResponseBean.getChallengeCount());

                return entity;
              }
            }, true);
        // Rows already held are removed by equals. If nothing new remains, it is reported as no
        // more data; otherwise the whole accumulated list is handed on.
        CollectionUtil.removeAllMatching(list, new Predicate<ChallengeItemEntity>() {
          @Override
          public boolean evaluate(ChallengeItemEntity itemResponseBean) {
            return items.contains(itemResponseBean);
          }
        });
        if (CollectionUtil.isCollectionEmpty(list)) {
          Either<Failure, List<ChallengeItemEntity>> failure =
              Either.ofLeft(new NoMoreDataFailure());
          liveData.postValue(failure);
        } else {
          items.addAll(list);
          Either<Failure, List<ChallengeItemEntity>> failure =
              Either.ofRight(items);
          liveData.postValue(failure);
        }
      }
    } else {
      // The page of a failed load-more is asked for again by the next one.
      if (page > 1) {
        page--;
      }
      Either<Failure, List<ChallengeItemEntity>> failure =
          Either.ofLeft(new NetworkErrorFailure());
      liveData.postValue(failure);
    }
  }
}
