/*
 * A lifecycle-aware view with one auto-load-more recycler and one adapter that shows either the
 * plain challenge list (state 1) or keyword search results (state 2). onCreate builds the views,
 * then the adapter, then the two view models, whose live data are observed here. Each observer
 * changes the list only while mCurrentState matches its mode, so a reply for the inactive mode
 * just hides the progress bar. Search results get a synthetic create entry in front unless the
 * first result's name equals the keyword, ignoring case. Item clicks and create requests from the
 * adapter are passed on to an optional external ISearchListener.
 */
package com.elrinix.biubiu.features.challenge.usecase;

import android.annotation.TargetApi;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.features.challenge.ChallengeSearchAdapter;
import com.elrinix.biubiu.features.challenge.ChallengeSearchAdapter.ISearchListener;
import com.elrinix.biubiu.features.challenge.entity.ChallengeItemEntity;
import com.elrinix.biubiu.framework.arch.BaseLifecycleView;
import com.elrinix.biubiu.framework.arch.data.Either;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.failure.NetworkErrorFailure;
import com.elrinix.biubiu.framework.arch.failure.NoMoreDataFailure;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView;
import com.elrinix.biubiu.framework.widget.AutoLoadMoreRecycleView.LoadMoreListener;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.text.StringUtil;

import java.util.List;

public class ChallengeSearchCyclerView extends BaseLifecycleView
    implements ISearchListener {

  private ChallengeListModel mListModel;
  private ChallengeSearchModel mSearchModel;

  private AutoLoadMoreRecycleView mRecycler;
  private ProgressBar mProgressBar;

  private ChallengeSearchAdapter mSearchAdapter;

  /**
   * 1 means list mode and 2 means search mode; the int default 0 matches neither observer.
   */
  private int mCurrentState;
  /**
   * The current keyword, also used as the name of the create entry.
   */
  private String mSearchKey;

  private ISearchListener mListener;
  private boolean mShowNoMoreView = true;

  public ChallengeSearchCyclerView(@NonNull Context context) {
    super(context);
  }

  public ChallengeSearchCyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public ChallengeSearchCyclerView(@NonNull Context context, @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ChallengeSearchCyclerView(@NonNull Context context, @Nullable AttributeSet attrs,
      int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Expects the inflated hierarchy to contain progress_bar and recycler.
   */
  private void initView() {
    mProgressBar = findViewById(R.id.progress_bar);
    mRecycler = findViewById(R.id.recycler);

    mRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
        LinearLayoutManager.VERTICAL, false));

    mRecycler.setLoadMoreListener(new LoadMoreListener() {
      @Override
      public void onLoadMore() {
        // Any state other than 1, including the initial 0, pages the search.
        if (mCurrentState == 1) {
          mListModel.loadMore();
        } else  {
          mSearchModel.search(mSearchKey,true);
        }
      }
    });

    // onCreate calls initAdapter again afterwards; that second call reuses the existing adapter
    // and only attaches it again.
    initAdapter();
  }

  private void initAdapter() {
    if (mSearchAdapter == null) {
      mSearchAdapter = new ChallengeSearchAdapter(getContext());
    }

    mSearchAdapter.setSearchListener(this);

    mRecycler.setAdapter(mSearchAdapter);
  }

  /**
   * 设置自定义Adapter
   *
   * @param adapter 自定义的Adapter
   */
  public void setAdapter(ChallengeSearchAdapter adapter) {
    // Only stores the adapter, so it takes effect only if called before onCreate attaches it to
    // the recycler; null is ignored.
    if (adapter != null){
      this.mSearchAdapter = adapter;
    }
  }

  /**
   * Read when NoMoreDataFailure arrives: false ends load-more with an empty message instead of the
   * no-more tip.
   */
  public void showNoMoreView(boolean showNoMoreView) {
    mShowNoMoreView = showNoMoreView;
  }

  /**
   * The list model gets its context before the first reload below, because its strategy copies the
   * context when created.
   */
  private void initModel() {
    mSearchModel = getViewModel(new ViewModelProvider.NewInstanceFactory(),
        ChallengeSearchModel.class);

    mSearchModel.getLiveData()
        .observe(this, new Observer<Either<Failure, List<ChallengeItemEntity>>>() {
          @Override
          public void onChanged(@Nullable Either<Failure, List<ChallengeItemEntity>> result) {
            // Hidden for every value, even when the current state makes the rest of the observer
            // do nothing.
            mProgressBar.setVisibility(View.GONE);

            if (mCurrentState == 2) {
              if (result.hasLeft()) {
                Failure failure = result.left;
                if (failure instanceof NoMoreDataFailure) {
                  // With no results at all, the adapter shows only the create entry for the
                  // keyword.
                  if (CollectionUtil.isCollectionEmpty(mSearchAdapter.getItems())) {
                    ChallengeItemEntity createdItem = addCreateItem();
                    mSearchAdapter.addItem(createdItem);
                  }

                  if (mShowNoMoreView) {
                    mRecycler.completeLoadMore(getResources().getString(R.string.common_tips_no_more));
                  } else {
                    mRecycler.completeLoadMore("");
                  }
                } else if (failure instanceof NetworkErrorFailure) {
                  mRecycler.completeLoadMore(getResources().getString(
                      R.string.common_tips_network_error));
                } else {
                  mRecycler.completeLoadMore(getResources().getString(
                      R.string.common_tips_error));
                }
              } else {
                ChallengeItemEntity firstItem = CollectionUtil.getFirst(result.right);

                // With key "run", a first result named "Run" suppresses the create entry, while
                // "running" or an empty result gets one inserted at index 0.
                if (firstItem == null || (firstItem != null && !firstItem.name.equalsIgnoreCase(mSearchKey))) {
                  ChallengeItemEntity createdItem = addCreateItem();
                  result.right.add(0, createdItem);
                }

                mSearchAdapter.setItems(result.right);
                mRecycler.completeLoadMore("");
              }
            }
          }
        });

    mListModel = getViewModel(new ViewModelProvider.NewInstanceFactory(),
         ChallengeListModel.class);
    mListModel.context = getContext();
    mListModel.getLiveData()
        .observe(this, new Observer<Either<Failure, List<ChallengeItemEntity>>>() {
          @Override
          public void onChanged(@Nullable Either<Failure, List<ChallengeItemEntity>> result) {
            mProgressBar.setVisibility(View.GONE);
            if (mCurrentState == 1) {
              if (result.hasLeft()) {
                Failure failure = result.left;
                if (failure instanceof NoMoreDataFailure) {
                  if (mShowNoMoreView) {
                    mRecycler.completeLoadMore(getResources().getString(R.string.common_tips_no_more));
                  } else {
                    mRecycler.completeLoadMore("");
                  }
                } else if (failure instanceof NetworkErrorFailure) {
                  mRecycler.completeLoadMore(getResources().getString(
                      R.string.common_tips_network_error));
                } else {
                  mRecycler.completeLoadMore(getResources().getString(
                      R.string.common_tips_error));
                }
              } else {
                mSearchAdapter.setItems(result.right);
                mRecycler.completeLoadMore("");
              }
            }
          }
        });

    // Shown before the first request; whichever observer fires first hides it.
    mProgressBar.setVisibility(View.VISIBLE);

    // A keyword stored by doSearch before onCreate starts a search here; otherwise the plain list
    // is loaded.
    if (StringUtil.isNotEmpty(mSearchKey)) {
      doSearch(mSearchKey);
    } else {
      mListModel.reload();
    }
  }

  /**
   * Builds, without adding it anywhere, an entity flagged isCreate, named by the current key, with
   * a hint string as its count text.
   */
  private ChallengeItemEntity addCreateItem() {
    ChallengeItemEntity createdItem = new ChallengeItemEntity();
    createdItem.isCreate = true;
    createdItem.name = mSearchKey;
    createdItem.challengtCount = getResources().getString(R.string.challenge_search_page_no_create_hint);

    return createdItem;
  }

  @Override
  public void onClickItem(ChallengeItemEntity item) {
    // With no external listener set, clicks are ignored.
    if (mListener != null) {
      mListener.onClickItem(item);
    }
  }

  @Override
  public void onCreateChallenge(ChallengeItemEntity item) {
    if (mListener != null) {
      mListener.onCreateChallenge(item);
    }
  }

  @Override
  protected void onCreate() {
    super.onCreate();

    initView();
    initAdapter();
    initModel();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public Class<? extends IModuleEvent>[] getModuleEventClazz() {
    // The view registers no module event classes.
    return new Class[0];
  }

  /**
   * Only a change of state does work, and only the switch to state 1 acts. It shows the list
   * model's stored items when it already holds a loaded value; otherwise it reloads the list.
   */
  public void changeState(int currentState) {
    if (mCurrentState != currentState) {
      mCurrentState = currentState;
      switch (mCurrentState) {
        case 1:{
          // Before onCreate mListModel is null, so only the new state is stored.
          if (mListModel != null && mListModel.getLiveData() != null) {
            if (mListModel.getLiveData().getValue() != null &&
                mListModel.getLiveData().getValue().hasRight()) {
              mSearchAdapter.setItems(mListModel.getLiveData().getValue().right);
            } else {
              // Also taken when the stored value is a failure, such as NoMoreDataFailure.
              mListModel.reload();
            }
          }
        } break;
        default:
          break;
      }
    }
  }

  public void doSearch(String keyword) {
    // The keyword is always stored, but a request is sent only after initView has found the
    // progress bar and only for a non-empty key.
    mSearchKey = keyword;

    if (mProgressBar != null && StringUtil.isNotEmpty(mSearchKey)) {
      mProgressBar.setVisibility(View.VISIBLE);
      // Old results are replaced with null before the new search's reply arrives.
      mSearchAdapter.setItems(null);
      mSearchModel.search(mSearchKey,false);
    }
  }

  public void setOnSearchListener(ISearchListener Listener) {
    mListener = Listener;
  }
}
