/*
 * Sends one challenge list request and turns its reply into a value posted to the shared live
 * data. A null reply or a status other than 200000 posts NetworkErrorFailure. An empty page, or a
 * page whose items are all known already, posts NoMoreDataFailure. Any other page is deduplicated,
 * appended to items, and items is posted as the right value. items and cursor are package fields
 * that ChallengeListModel clears and reads between calls, and postValue lets the reply be
 * delivered from any thread.
 */
package com.elrinix.biubiu.features.challenge.usecase;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.text.TextUtils;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.challenge.entity.ChallengeItemEntity;
import com.elrinix.biubiu.framework.arch.data.Either;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.failure.NetworkErrorFailure;
import com.elrinix.biubiu.framework.arch.failure.NoMoreDataFailure;
import com.elrinix.biubiu.request.core.ResponseListener;
import com.elrinix.biubiu.request.impl.challenge.list.ChallengeListRequest;
import com.elrinix.biubiu.request.impl.challenge.list.ChallengeListRequestBean;
import com.elrinix.biubiu.request.impl.challenge.list.entity.ChallengeResponseBean;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.collection.CollectionUtil.ElementConverter;
import com.elrinix.common.util.collection.Predicate;
import com.elrinix.xlib.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the challenge list page by page, continuing from the cursor of the last item.
 */
public final class ChallengeListStrategy {

  /**
   * Keeps the last non-empty cursor seen; a page whose final item has an empty cursor leaves the
   * previous one in place.
   */
  String cursor = null;
  /**
   * Accumulates every distinct item loaded since the last reload, and this list is what each
   * successful reply posts.
   */
  List<ChallengeItemEntity> items = new ArrayList<>();
  MutableLiveData<Either<Failure, List<ChallengeItemEntity>>> mutableData;
  private Context context;

  public ChallengeListStrategy(MutableLiveData<Either<Failure, List<ChallengeItemEntity>>> mutableData, Context context) {
    this.mutableData = mutableData;
    this.context = context;
  }

  /**
   * Asynchronous: the only result is the value later posted to mutableData.
   */
  void load(ChallengeListRequestBean bean) {
    new ChallengeListRequest(bean, AppGlobals.getContext())
        .execute(new ResponseListener() {
          @Override
          public void onResponse(Object response) {
            ChallengeResponseBean bean = (ChallengeResponseBean) response;
            if (bean != null
                && bean.status == 200000) {
              if (bean.data == null || CollectionUtil.isCollectionEmpty(bean.data.items)) {
                Either<Failure, List<ChallengeItemEntity>> failure =
                    Either.ofLeft(new NoMoreDataFailure());
                mutableData.postValue(failure);
              } else {
                /**
                 * First we covert CardBean into ChallengeItemEntity,
                 * then we exclude the ChallengeItemEntity already added
                 */
                List<ChallengeItemEntity> list = CollectionUtil.convertAll(bean.data.items,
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
                // List.contains compares by equals, so the entity's equality decides what counts
                // as a duplicate; for example, a page of A and B where B is already held leaves
                // only A.
                CollectionUtil.removeAllMatching(list, new Predicate<ChallengeItemEntity>() {
                  @Override
                  public boolean evaluate(ChallengeItemEntity itemResponseBean) {
                    return items != null && items.contains(itemResponseBean);
                  }
                });

                // Get the newest cursor
                try {
                  // Read from the raw reply, before deduplication, so the cursor still advances
                  // when every item on the page is a duplicate; data.items is non-empty here, so
                  // size() - 1 is at least 0.
                  String lastCursor = bean.data.items.get(bean.data.items.size() - 1).getCursor();
                  if (!TextUtils.isEmpty(lastCursor)) {
                    cursor = lastCursor;
                  }
                } catch (Exception e) {
                  Logger.error("ChallengeListStrategy", "ChallengeListStrategy onResponse  :  " + e.getMessage());
                }

                // Reached when the whole page was duplicates; the cursor may already have moved
                // on.
                if (CollectionUtil.isCollectionEmpty(list)) {
                  Either<Failure, List<ChallengeItemEntity>> failure =
                      Either.ofLeft(new NoMoreDataFailure());
                  mutableData.postValue(failure);
                } else {
                  items.addAll(list);
                  Either<Failure, List<ChallengeItemEntity>> failure =
                      Either.ofRight(items);
                  mutableData.postValue(failure);
                }
              }
            } else {
              // Covers both a null reply and a status other than 200000.
              Either<Failure, List<ChallengeItemEntity>> failure =
                  Either.ofLeft(new NetworkErrorFailure());
              mutableData.postValue(failure);
            }
          }
        });
  }
}
