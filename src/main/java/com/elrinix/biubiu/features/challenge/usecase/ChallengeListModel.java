/*
 * Holds the challenge list as live data of either a failure or the loaded items. Each load goes
 * through a ChallengeListStrategy that is created on the first call and posts into this model's
 * mutable data. context must be assigned before the first reload or loadMore, because the strategy
 * copies it when it is created.
 */
package com.elrinix.biubiu.features.challenge.usecase;

import android.content.Context;

import com.elrinix.biubiu.features.challenge.entity.ChallengeItemEntity;
import com.elrinix.biubiu.framework.arch.BaseViewModel;
import com.elrinix.biubiu.framework.arch.data.Either;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.request.impl.challenge.list.ChallengeListRequestBean;

import java.util.List;

public class ChallengeListModel extends BaseViewModel<Either<Failure, List<ChallengeItemEntity>>> {

  Context context;
  /**
   * The Strategy.
   */
  private ChallengeListStrategy strategy;

  /**
   * Reload.
   */
  public final void reload() {
    if (strategy == null) {
      strategy = new ChallengeListStrategy(getMutableData(), context);
    }
    // The strategy drops any reply item already in items, so without this clear a reload would
    // filter out every row it had shown and post NoMoreDataFailure instead of the first page.
    strategy.items.clear();
    strategy.load(new ChallengeListRequestBean.Builder().build());
  }

  /**
   * Load more.
   */
  public final void loadMore() {
    if (strategy == null) {
      strategy = new ChallengeListStrategy(getMutableData(), context);
    }
    ChallengeListRequestBean.Builder requestBuilder =
        new ChallengeListRequestBean.Builder();
    // The cursor is taken from the last item of the most recent non-empty page and stays null
    // until such a page arrives.
    requestBuilder.cursor = strategy.cursor;
    strategy.load(requestBuilder.build());
  }

}
