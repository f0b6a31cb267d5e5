/*
 * Backs the paged video feed: an ICardDataSource loads cards, a BridgeLiveData carries them, and
 * ModelObserver copies each update into this model's own LiveData. Once ExhaustOnResetListener
 * sees the data source reset, exhausted stops further paging and updates. From then on,
 * DeleteResultObserver removes deleted items from the held list itself. Static helpers warm up
 * playback by preloading a card's video and thumbnail and by choosing its play URL from network
 * quality. InsertCacheTask seeds an empty feed with cards cached by TabCache, and onCleared
 * detaches the observer and releases the data source.
 */
package com.elrinix.biubiu.features.videopage.model;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elrinix.biubiu.StartupMetrics;
import com.elrinix.biubiu.base.performance.NetSpeedMonitor;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.base.video.VideoManager;
import com.elrinix.biubiu.features.base.card.CardDataSourceManager;
import com.elrinix.biubiu.features.base.card.bean.CardBean;
import com.elrinix.biubiu.features.base.card.bean.VideoBean;
import com.elrinix.biubiu.features.base.card.datasource.Aspect;
import com.elrinix.biubiu.features.base.card.datasource.CacheCardDataRepository;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.datasource.ICardDataSource;
import com.elrinix.biubiu.features.base.card.datasource.TabCache;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.BaseViewModel;
import com.elrinix.biubiu.framework.arch.BridgeLiveData;
import com.elrinix.biubiu.framework.arch.LifecycleBoundAsyObserver;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.xlib.image.IImageLoaderListener;
import com.elrinix.xlib.log.Logger;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class VideoPageViewModel extends BaseViewModel<List<CardEntity>> {

	@NonNull
	@Override
	protected final MutableLiveData<List<CardEntity>> createMutableData() {
		return new MutableLiveData<>();
	}

	/**
	 * Pages forward only while not exhausted and a data source is set. It must run on the main
	 * thread, and the observer is bound to owner's lifecycle.
	 */
	public final void loadNext(LifecycleOwner owner, AsyObserverAdapter<List<CardEntity>> observer) {
		if (!exhausted && dataSource != null) {
			AssertUtil.check(AssertUtil.isOnMainThread(), null);
			dataSource.loadData(Aspect.NEXT, new LifecycleBoundAsyObserver(owner, observer));
		}
	}

	/**
	 * Returns quietly for a null or empty list or an index outside 0..size-1, e.g. index 3 on a
	 * three-card list. Otherwise it preloads the card's video at its resolved play URL and fetches
	 * its thumbnail with no listener.
	 */
	public static void prefetchAt(int index, List<CardEntity> snapshot) {
		if (snapshot == null) {
			return;
		} else if (snapshot.isEmpty()) {
			return;
		} else if (index < 0) {
			return;
		} else if (index >= snapshot.size()) {
			return;
		}

		CardEntity entity = snapshot.get(index);
		CardBean bean = entity.getCardBean();
		if (bean == null) {
			return;
		}

		VideoBean video = bean.getVideo();
		if (video != null) {
			VideoManager.preloadVideo(video.getVid(), resolvePlayUrl(video), video.getExpire());
		}

		String thumbUrl = thumbUrlOf(bean);
		if (StringUtil.isNotEmpty(thumbUrl)) {
			ImageHelper.newRequest(thumbUrl).fetch((IImageLoaderListener) null);
		}
	}

	public static void prefetchCard(CardBean cardBean) {
		if (cardBean == null) {
			return;
		}

		String thumbUrl = thumbUrlOf(cardBean);
		if (StringUtil.isNotEmpty(thumbUrl)) {
			ImageHelper.newRequest(thumbUrl).fetch((IImageLoaderListener) null);
		}
	}

	/**
	 * Puts the given cards at the head of the data source with the KEEP_NEW duplicate strategy;
	 * nothing is sent for null or zero cards.
	 */
	public final void insertCards(AsyObserverAdapter<Boolean> observer, CardEntity... cardEntities) {
		if ((cardEntities != null) && (cardEntities.length != 0)) {
			dataSource.insertToHead(CacheCardDataRepository.DuplexStrategy.KEEP_NEW, observer, cardEntities);
		}
	}

	/**
	 * Returns an empty string when the card or its video is absent, and callers treat that as no
	 * thumbnail.
	 */
	private static String thumbUrlOf(CardBean cardBean) {
		if (cardBean == null) {
			return "";
		}

		VideoBean video = cardBean.getVideo();
		if (video == null) {
			return "";
		}

		return video.getThumbUrl();
	}

	/**
	 * The chosen URL is stored as the preferred one, so later calls return it without checking the
	 * network again. With no preferred URL, a quality of 20 picks HD, 10 picks SD and anything
	 * else LD, and the current speed readings and network type are saved on the bean. An empty
	 * result then falls back through HD, SD and LD in that order, so quality 10 with no SD URL
	 * ends on HD. A null video gives an empty string.
	 */
	public static String resolvePlayUrl(VideoBean video) {
		if (video == null) {
			return "";
		}

		String videoUrl = video.getPerferPlayUrl();
		if (StringUtil.isEmpty(videoUrl)) {
			int curNetStatus;
			curNetStatus = NetSpeedMonitor.calculateQuality();
			if (curNetStatus == 20) {
				videoUrl = video.getVideoHdUrl();
			} else if (curNetStatus == 10) {
				videoUrl = video.getVideoSdUrl();
			} else {
				videoUrl = video.getVideoLdUrl();
			}

			video.mxSpd = NetSpeedMonitor.peakSpeed;
			video.avgSpd = NetSpeedMonitor.averageSpeed;
			video.nextSpd = NetSpeedMonitor.predictedSpeed;
			video.curNetStatus = curNetStatus;
			video.curNetType = NetworkUtil.getNetworkType();
		}

		if (StringUtil.isEmpty(videoUrl)) {
			videoUrl = video.getVideoHdUrl();
		}

		if (StringUtil.isEmpty(videoUrl)) {
			videoUrl = video.getVideoSdUrl();
		}
		if (StringUtil.isEmpty(videoUrl)) {
			videoUrl = video.getVideoLdUrl();
		}

		video.setPerferPlayUrl(videoUrl);
		return videoUrl;
	}

	/**
	 * Detaches the forwarding observer and hands the data source back to CardDataSourceManager.
	 */
	@Override
	protected final void onCleared() {
		super.onCleared();
		if (liveData != null) {
			liveData.removeObserver(observer);
		}

		if (dataSource != null) {
			CardDataSourceManager.getInstance().releaseDataSource(dataSource);
		}
	}

	/**
	 * Set by ExhaustOnResetListener and never reset here. While it is true, loadNext does nothing
	 * and ModelObserver stops copying updates.
	 */
	public boolean exhausted;
	public ICardDataSource dataSource;
	public BridgeLiveData<List<CardEntity>> liveData;
	public ModelObserver observer;
	public String groupId;
	public String listKey;
	public String pageKey;
	public String category;

	/**
	 * Holds the model weakly so the bridge LiveData does not keep a cleared model alive; updates
	 * that arrive after the model is collected are dropped.
	 */
	public static final class ModelObserver implements Observer {

		public ModelObserver(VideoPageViewModel model) {
			modelRef = new WeakReference<>(model);
		}

		@Override
		public final void onChanged(@Nullable Object o) {
			List<CardEntity> data = (List) o;
			VideoPageViewModel model = modelRef.get();
			if (model == null) {
				return;
			}

			if (!model.exhausted) {
				model.getMutableData().setValue(data);
			}
		}

		private WeakReference<VideoPageViewModel> modelRef;
	}

	/**
	 * Marks the model exhausted when the data source resets and logs the thread that reported it.
	 */
	public static final class ExhaustOnResetListener implements ICardDataSource.OnStateListener {
		final VideoPageViewModel model;

		public ExhaustOnResetListener(VideoPageViewModel videoPageViewModel) {
			model = videoPageViewModel;
		}

		@Override
		public final void onDataSourceReset() {
			model.exhausted = true;
			Logger.info("videoPage", "onDataSourceReset:" + Thread.currentThread());
		}
	}

	public static final class DeleteResultObserver extends AsyObserverAdapter {
		final AsyObserverAdapter delegate;
		final VideoPageViewModel model;

		public DeleteResultObserver(VideoPageViewModel videoPageViewModel, AsyObserverAdapter observer) {
			super();
			model = videoPageViewModel;
			delegate = observer;
		}

		/**
		 * While the data source is set and not exhausted, the result is only forwarded. Otherwise
		 * the current list is edited in place, walking from the end so removals do not shift
		 * unvisited indices. setValue runs only if at least one item id mapped to true.
		 */
		@Override
		public final void onSuccess(Object o) {
			Map<String, Boolean> result;

			result = (Map<String, Boolean>) o;

			if (model.dataSource != null && !model.exhausted) {
				if (delegate != null) {
					delegate.onSuccess(result);
				}
				return;
			}
			List<CardEntity> cardEntities = model.getMutableData().getValue();
			boolean removed = false;
			if (cardEntities != null) {
				for (int i = cardEntities.size() - 1;i >= 0; i--) {
					if (result.get(cardEntities.get(i).getItemId())) {
						cardEntities.remove(i);
						removed = true;
					}

				}

				if (removed)
					model.getMutableData().setValue(cardEntities);
			}


			if (delegate != null) {
				delegate.onSuccess(result);
				return;
			}

		}

		@Override
		public final void onFailure(Failure failure) {
			if (delegate != null) {
				delegate.onFailure(failure);
				return;
			}

		}
	}

	/**
	 * After a non-empty load, schedules a prefetch of the first card 5 seconds (5 * 1000 ms)
	 * later; failures are ignored.
	 */
	public static final class PrefetchFirstObserver extends AsyObserverAdapter {
		final VideoPageViewModel model;

		public PrefetchFirstObserver(VideoPageViewModel videoPageViewModel) {
			super();
			model = videoPageViewModel;
		}

		@Override
		public final void onSuccess(Object o) {
			List data = (List) o;
			if (!CollectionUtil.isCollectionEmpty(data)) {
				ThreadUtil.postDelayed(0,new PrefetchFirstTask(this, data),5*1000l);

			}
		}

		@Override
		public final void onFailure(Failure failure) {}
	}

	static final class PrefetchFirstTask implements Runnable{
		PrefetchFirstTask(PrefetchFirstObserver model, List list) {
			outer = model;
			this.list = list;
		}

		@Override
		public final void run() {
			VideoPageViewModel.prefetchAt(0, list);
		}

		final PrefetchFirstObserver outer;
		final List list;
	}

	/**
	 * Seeds the feed from TabCache only when the bridge's source holds no cards, the cache has at
	 * least two entities and the network is connected. Each exit records insert_cache_state: -1
	 * when data already exists, 0 when too few are cached, -2 when offline, 1 when inserted.
	 * Timing marks bracket the cache read and the insertion.
	 */
	public static final class InsertCacheTask implements Runnable{
		public InsertCacheTask(VideoPageViewModel videoPageViewModel) {
			model = videoPageViewModel;
		}

		@Override
		public final void run() {
			VideoPageViewModel dataviewModel = model;

			if(dataviewModel.liveData == null||dataviewModel.dataSource == null){
				return;
			}

			if(!CollectionUtil.isCollectionEmpty(dataviewModel.liveData.source.getValue())){
				StartupMetrics.putExtra("insert_cache_state","-1");
				return;
			}

			StartupMetrics.markTime("get_cache_time");
			List<CardEntity> list = TabCache.getInstance().cachedEntities;
			if(list== null||list.size() < 2){
				StartupMetrics.putExtra("insert_cache_state","0");
				return;
			}

			if(!NetworkUtil.isConnected()){
				StartupMetrics.putExtra("insert_cache_state","-2");
				return;
			}

			StartupMetrics.putExtra("insert_cache_state","1");
			dataviewModel.dataSource.insertToHead(false, list.toArray(new CardEntity[0]));
			StartupMetrics.markTime("insert_cache_time");

		}

		final VideoPageViewModel model;
	}
}
