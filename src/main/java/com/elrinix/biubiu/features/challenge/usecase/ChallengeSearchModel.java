/*
 * Runs debounced keyword searches through a ChallengeSearchStrategy created on the first call. The
 * strategy holds the keyword, page, results and pending task, and also serves as the response
 * listener. A new search clears the results at once, while a load-more keeps them and moves to the
 * next page when the delayed task runs.
 */
package com.elrinix.biubiu.features.challenge.usecase;

import android.text.TextUtils;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.features.challenge.entity.ChallengeItemEntity;
import com.elrinix.biubiu.framework.arch.BaseViewModel;
import com.elrinix.biubiu.framework.arch.data.Either;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.request.impl.challenge.search.SearchRequest;
import com.elrinix.biubiu.request.impl.challenge.search.entity.SearchParams;
import com.elrinix.common.util.thread.ThreadUtil;

import java.util.List;

public class ChallengeSearchModel extends
    BaseViewModel<Either<Failure, List<ChallengeItemEntity>>>{

  private ChallengeSearchStrategy strategy;

  /**
   * Search.
   *
   * The request is sent after a delay of 500 ms; a newer call cancels the pending one.
   */
  public final void search(final String keyword, final boolean loadMore) {
    if (strategy == null) {
      strategy = new ChallengeSearchStrategy(getMutableData());
    }

    // A null keyword returns after the strategy exists but before anything is cleared or
    // cancelled.
    if(keyword == null) {
      return;
    }

    final ChallengeSearchStrategy searchStrategy = strategy;
    if (!loadMore) {
      searchStrategy.items.clear();
    }

    // Set immediately, so replies still tagged with the previous keyword are dropped by the
    // strategy even before the new request is sent.
    searchStrategy.keyword = keyword.trim();

    if (searchStrategy.pendingTask != null) {
      ThreadUtil.removeRunnable(searchStrategy.pendingTask);
    }
    searchStrategy.pendingTask = new Runnable() {
      @Override
      public void run() {
        searchStrategy.keyword = keyword.trim();
        SearchParams.Snapshot snapshot = new SearchParams.Snapshot();
        snapshot.keyword = searchStrategy.keyword;
        if (loadMore) {
          // The page is computed when the task runs, so two load-mores within the delay send one
          // request: the first task is removed, and the page goes up once.
          ++searchStrategy.page;
        } else {
          searchStrategy.page = 1;
        }
        snapshot.page = searchStrategy.page;

        SearchParams params = new SearchParams();
        params.keyword = snapshot.keyword;
        params.page = snapshot.page;
        new SearchRequest(params,AppGlobals.getContext()).execute(searchStrategy);
      }
    };
    // An empty keyword clears the results and cancels the pending task but posts nothing, while "
    // " is not empty and is posted with the trimmed keyword "".
    if (!TextUtils.isEmpty(keyword)) {
      ThreadUtil.postDelayed(1, searchStrategy.pendingTask, 500L);
    }
  }
}
