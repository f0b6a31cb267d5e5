/*
 * Maintains one card feed: a local repository whose full contents are published through LiveData,
 * filled by background loads from a remote loader or from a preload cache. The static setters fill
 * in the configuration fields, and init must then run before any load, insert or delete, because
 * it builds the repository, loader and preloader from those fields. loadData runs a LoadTask on a
 * worker thread. The task merges the cards into the repository, posts the repository list and
 * hands the result to every observer collected in the active PendingLoadCallback. Login and logout
 * events can reset the source, and card deletions reported by a shared manager remove entities
 * from it.
 */
package com.elrinix.biubiu.features.base.card.datasource;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.interf.IAccount;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.CardDeleteManager;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.BridgeLiveData;
import com.elrinix.biubiu.framework.arch.data.Either;
import com.elrinix.biubiu.framework.arch.failure.ClientFailure;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.failure.NetworkErrorFailure;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.collection.Predicate;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.sigma.base.asytool.AsyScheduler;
import com.elrinix.sigma.base.asytool.AsyTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class CardDataSourceImpl implements ICardDataSource {
	/**
	 * Static, so it is shared by every instance. Only the first HOME_TAB_BIU remote load in the
	 * process sends sequence_pv=1, and that load clears the flag.
	 */
	private static boolean isFirstLoad = true;
	private ICardDataRepository repository;
	private ICardDataLoader remoteLoader;
	private android.arch.lifecycle.MutableLiveData<List<CardEntity>> liveData = new android.arch.lifecycle.MutableLiveData<>();
	private boolean destroyed = false;
	private boolean resetOnAccountChange = true;
	private List<OnStateListener> stateListeners;
	private CardDataSourceType sourceType;
	private String groupId;
	private int pageSize;
	private boolean localOnly;
	private int cacheSize;
	private CardDataCache preloader;
	private LoginStateListener loginListener = new LoginStateListener();
	private DeleteObserver deleteObserver = new DeleteObserver();
	/**
	 * Written only by loads whose request source contains "start_up_load", and it is assigned on
	 * the worker thread.
	 */
	private Either<Failure, List<CardEntity>> lastResult;
	/**
	 * While this is active, each further loadData call attaches its observer here instead of
	 * starting another task. reset clears it.
	 */
	private PendingLoadCallback pendingCallback;
	private LoadTask loadTask;

	/**
	 * Delegates to the private constructor, so the instance registers its account and delete
	 * listeners at creation. The argument is ignored.
	 */
	public CardDataSourceImpl(byte unused) {
		this();
	}

	/**
	 * Each static setter stores the value and returns it. They must run before init, because
	 * initRepository reads these fields only when it builds its objects.
	 */
	public static int setPageSize(CardDataSourceImpl source, int pageSize) {
		source.pageSize = pageSize;
		return pageSize;
	}

	public static CardDataSourceType setSourceType(CardDataSourceImpl source, CardDataSourceType sourceType) {
		source.sourceType = sourceType;
		return sourceType;
	}

	public static String setGroupId(CardDataSourceImpl source, String groupId) {
		source.groupId = groupId;
		return groupId;
	}

	public static boolean setLocalOnly(CardDataSourceImpl source, boolean localOnly) {
		source.localOnly = localOnly;
		return localOnly;
	}

	public static int setCacheSize(CardDataSourceImpl source, int cacheSize) {
		source.cacheSize = cacheSize;
		return cacheSize;
	}

	public static boolean setResetOnAccountChange(CardDataSourceImpl source, boolean resetOnAccountChange) {
		source.resetOnAccountChange = resetOnAccountChange;
		return resetOnAccountChange;
	}

	/**
	 * Calling init again, as reset does, replaces the repository, loader and preloader with new
	 * ones built from the current field values.
	 */
	public static void init(CardDataSourceImpl source) {
		source.initRepository();
	}

	/**
	 * Registering here keeps the instance referenced by the account and delete managers until
	 * destroy unregisters it.
	 */
	private CardDataSourceImpl() {
		AccountManager.getInstance().registerAccountStateChangeListener(this.loginListener);
		CardDeleteManager.InstanceHolder.getInstance().addObserver(this.deleteObserver);
	}

	private void initRepository() {
		// A successful init publishes what the repository already holds. A failed init leaves
		// LiveData unchanged.
		this.repository = new LocalCardDataRepository(this.groupId, this.localOnly, this.cacheSize, new LocalCardDataRepository.InitListener() {
			public void onInitSuccess(List<CardEntity> list) {
				CardDataSourceImpl.this.refreshLiveData();
			}

			public void onInitFailed() {
			}
		});
		this.remoteLoader = new RemoteCardDataLoader(this.sourceType, this.groupId, this.pageSize);
		this.preloader = new CardDataCache(this.remoteLoader);
	}

	private void refreshLiveData() {
		// postValue lets worker threads call this. After destroy, nothing more is posted.
		if (!this.destroyed) {
			this.liveData.postValue(this.repository.queryAll());
		}
	}

	/**
	 * Reports only when sourceType has a non-empty key. For example, a success with 12 cards sends
	 * status=1 and count=12. A failure sends status=0, plus err_code and the failure message when
	 * a Failure is present.
	 */
	private void reportLoadResult(long loadTm, Either result) {
		String module;
		if (this.sourceType != null) {
			module = this.sourceType.key;
		} else {
			module = null;
		}

		if (StringUtil.isNotEmpty(module)) {
			HashMap<String, String> params = new HashMap<>();
			params.put("load_tm", String.valueOf(loadTm));
			params.put("module", module);
			params.put("module_net", NetworkUtil.getNetworkTypeName());
			if (result.hasRight()) {
				params.put("status", "1");
				// The right side here still holds the loader's CardListResult, not the converted
				// entity list.
				List<CardEntity> cards = ((CardListResult)result.right).cards;
				params.put("count", String.valueOf(cards == null ? 0 : cards.size()));
			} else {
				params.put("status", "0");
				if (result.left != null) {
					params.put("err_code", String.valueOf(((Failure)result.left).code));
					params.put("failure", ((Failure)result.left).message);
				}
			}

			StatReporter.reportEvent("req_data", "video_list", params);
		}
	}

	public boolean setInitData(List<CardEntity> list) {
		boolean inserted = false;
		// Seeds data only when the source is not localOnly and the repository is currently empty,
		// and returns whether it inserted. LiveData is not refreshed.
		if (!this.localOnly && CollectionUtil.isCollectionEmpty(this.repository.queryAll())) {
			this.repository.insertHead(list);
			inserted = true;
		}

		return inserted;
	}

	public void addOnStateListener(@NonNull OnStateListener onStateListener) {
		if (this.stateListeners == null) {
			this.stateListeners = new ArrayList(1);
		}

		this.stateListeners.add(onStateListener);
	}

	public void removeOnStateListener(@NonNull OnStateListener onStateListener) {
		if (this.stateListeners != null) {
			this.stateListeners.remove(onStateListener);
		}

	}

	public CardDataSourceType getSourceType() {
		return this.sourceType;
	}

	public String getGroupId() {
		return this.groupId;
	}

	public LiveData<List<CardEntity>> getLiveData() {
		return this.liveData;
	}

	public BridgeLiveData<List<CardEntity>> getLiveData(BridgeLiveData.IDataProcessor<List<CardEntity>> dataProcessor) {
		return new BridgeLiveData(this.liveData, dataProcessor);
	}

	public void loadData(Aspect aspect, AsyObserverAdapter<List<CardEntity>> observer) {
		LoadRequest request = new LoadRequest(aspect);
		this.loadData(request, observer);
	}

	public void loadData(LoadRequest request, AsyObserverAdapter<List<CardEntity>> observer) {
		// The main-thread check keeps pendingCallback and loadTask on one thread, which the
		// join-or-start decision below depends on.
		AssertUtil.check(AssertUtil.isOnMainThread(), (String)null);
		// When offline, this observer fails at once and any load already in flight is left alone.
		if (!NetworkUtil.isConnected()) {
			observer.dispatchResult(Either.ofLeft(new NetworkErrorFailure()));
		} else if (this.pendingCallback != null && this.pendingCallback.isActive()) {
			PendingLoadCallback callback = this.pendingCallback;
			if (callback.isActive()) {
				callback.callbacks.add(observer);
			}
		} else {
			// The load runs on the poll scheduler, and pendingCallback receives the result on the
			// UI thread.
			this.pendingCallback = new PendingLoadCallback(observer);
			this.loadTask = new LoadTask(this.repository, this.remoteLoader, request);
			AsyTask task = AsyTask.create(this.loadTask);
			task.subscribeOn = AsyScheduler.Thread.poll;
			task.observeOn = AsyScheduler.Thread.ui;
			task.observer = this.pendingCallback;
			task.start();
		}
	}

	public void preloadData(String excludeId, Aspect aspect, AsyObserverAdapter<List<CardEntity>> observer) {
		if (!NetworkUtil.isConnected()) {
			observer.dispatchResult(Either.ofLeft(new NetworkErrorFailure()));
		} else {
			CardDataCache preloader = this.preloader;
			// The cursor comes from the current repository, as it does in a real load, so a later
			// LoadTask with the same aspect and cursor can use this cached result.
			String cursor = this.findCursor(this.repository, aspect);
			preloader.preload(excludeId, aspect, cursor, observer);
		}
	}

	public void clearPreLoadData() {
		this.preloader.cancelPending();
	}

	/**
	 * For PRE, only the HOME_TAB_BIU and HOME_TAB_NEW sources get a cursor, taken from the first
	 * REMOTE card counting from the head; PRE also needs sourceType to be set. For other aspects,
	 * the cursor comes from the last REMOTE card. For example, with [LOCAL a, REMOTE b, REMOTE c],
	 * PRE gives b's cursor and any other aspect gives c's. With no repository, no REMOTE card or
	 * no card bean, the result is "".
	 */
	private String findCursor(ICardDataRepository repository, Aspect aspect) {
		if (repository == null) {
			return "";
		} else {
			List<CardEntity> cardEntityList = repository.queryAll();
			CardEntity cardEntity = null;
			if (aspect == Aspect.PRE) {
				String sourceTypeKey = this.sourceType.key;
				if (!sourceTypeKey.equals(CardDataSourceType.HOME_TAB_BIU.key) && !sourceTypeKey.equals(CardDataSourceType.HOME_TAB_NEW.key)) {
					return "";
				}

				Iterator cardEntityIterator = cardEntityList.iterator();

				while(cardEntityIterator.hasNext()) {
					CardEntity ce = (CardEntity)cardEntityIterator.next();
					if (ce.getDataType() == CardDataType.REMOTE) {
						cardEntity = ce;
						break;
					}
				}
			} else {
				for(int cardEntityIndex = cardEntityList.size() - 1; cardEntityIndex >= 0; --cardEntityIndex) {
					CardEntity ce = cardEntityList.get(cardEntityIndex);
					if (ce.getDataType() == CardDataType.REMOTE) {
						cardEntity = ce;
						break;
					}
				}
			}

			return cardEntity != null && cardEntity.getCardBean() != null ? cardEntity.getCardBean().getCursor() : "";
		}
	}

	/**
	 * A null or empty list does nothing. Otherwise the deletion and the LiveData refresh run on
	 * the caller's thread.
	 */
	private void deleteEntities(List<CardEntity> entities) {
		if (!CollectionUtil.isCollectionEmpty(entities)) {
			CardEntity[] cardEntities = new CardEntity[entities.size()];
			entities.toArray(cardEntities);
			this.repository.delete(cardEntities);
			this.refreshLiveData();
		}
	}

	/**
	 * Drops null entries, and REMOTE entries too when dropRemote is set, raising an assertion for
	 * each one dropped. The rest are inserted at the head on the io thread, followed by a refresh.
	 * No completion is reported.
	 */
	public void insertToHead(final boolean dropRemote, CardEntity... entity) {
		if (!CollectionUtil.isArrayEmpty(entity)) {
			final List<CardEntity> entityList = CollectionUtil.listOf(entity);
			CollectionUtil.removeAllMatching(entityList, new Predicate() {
				public boolean evaluate(Object o) {
					CardEntity entity = (CardEntity)o;
					boolean invalid = entity == null || dropRemote && entity.getDataType() == CardDataType.REMOTE;
					if (invalid) {
						AssertUtil.check(false, "insertToHead, entity must not null and not remote data type!");
					}

					return invalid;
				}
			});
			if (!CollectionUtil.isCollectionEmpty(entityList)) {
				AsyAction asyAction = new AsyAction() {
					public Either<Failure, Object> run() {
						CardDataSourceImpl.this.repository.insertHead(entityList);
						CardDataSourceImpl.this.refreshLiveData();
						return Either.ofRight((Object)null);
					}
				};
				AsyTask task = AsyTask.create(asyAction);
				task.subscribeOn = AsyScheduler.Thread.io;
				task.start();
			}
		}
	}

	/**
	 * An empty array fails the observer with a ClientFailure. From the main thread, the insert
	 * runs on io and true is delivered on the UI thread. From any other thread, the insert runs
	 * synchronously and success is posted to the main thread. The observer may be null.
	 */
	public void insertToHead(final CacheCardDataRepository.DuplexStrategy strategy, final AsyObserverAdapter<Boolean> observer, CardEntity... cardEntityArray) {
		if (CollectionUtil.isArrayEmpty(cardEntityArray)) {
			if (observer != null) {
				observer.onFailure(new ClientFailure("cardEntityArray is null"));
			}

			return;
		}

		final List<CardEntity> entityList = CollectionUtil.listOf(cardEntityArray);
		if (CollectionUtil.isCollectionEmpty(entityList)) {
			if (observer != null) {
				observer.onFailure(new ClientFailure("entityList is null"));
			}

			return;
		}

		final Runnable runnable = new Runnable() {
			public void run() {
				CardDataSourceImpl.this.repository.insertHead(entityList, strategy);
				CardDataSourceImpl.this.refreshLiveData();
			}
		};
		if (ThreadUtil.isMainThread()) {
			AsyAction asyAction = new AsyAction() {
				public Either<Failure, Boolean> run() {
					runnable.run();
					return Either.ofRight(true);
				}
			};
			AsyTask task = AsyTask.create(asyAction);
			task.subscribeOn = AsyScheduler.Thread.io;
			task.observeOn = AsyScheduler.Thread.ui;
			task.observer = observer;
			task.start();
		} else {
			runnable.run();
			ThreadUtil.postToMainThread(new Runnable() {
				public void run() {
					if (observer != null) {
						observer.onSuccess(true);
					}

				}
			});
		}
	}

	/**
	 * A null entity is ignored. The deletion runs synchronously on the caller's thread.
	 */
	public void deleteLocal(CardEntity entity) {
		if (entity != null) {
			List<CardEntity> list = new ArrayList(1);
			list.add(entity);
			this.deleteEntities(list);
		}

	}

	/**
	 * Cancelling pendingCallback means no waiting observer gets a result. Marking loadTask done
	 * makes its next checkpoint return an interrupt failure. The old task keeps its own repository
	 * reference, so writes it has already made land in the discarded repository. Listeners are
	 * told after the rebuild.
	 */
	public void reset() {
		if (this.pendingCallback != null) {
			this.pendingCallback.cancelled = true;
			this.pendingCallback = null;
		}

		if (this.loadTask != null) {
			this.loadTask.done = true;
		}

		this.initRepository();
		CollectionUtil.walkList(this.stateListeners, new CollectionUtil.ListVisitor() {
			public void walk(Object o) {
				((OnStateListener)o).onDataSourceReset();
			}
		});
	}

	/**
	 * Stops LiveData posts and unregisters both listeners. An in-flight load is not cancelled, and
	 * the repository is cleaned only by cleanUp.
	 */
	public void destroy() {
		this.destroyed = true;
		AccountManager.getInstance().unRegisterAccountStateChangeListener(this.loginListener);
		CardDeleteManager.InstanceHolder.getInstance().removeObserver(this.deleteObserver);
	}

	public void cleanUp() {
		if (this.repository != null) {
			this.repository.cleanUp();
		}

	}

	/**
	 * Holds configuration, with defaults of auto refresh on, forced remote off and one page.
	 */
	public static final class SourceConfig {
		public CardDataSourceType sourceType;
		public String groupId;
		public boolean autoRefresh = true;
		public boolean forceRemote = false;
		public int pageCount = 1;

		public SourceConfig(@NonNull CardDataSourceType sourceType, String groupId) {
			this.sourceType = sourceType;
			this.groupId = groupId;
		}
	}

	/**
	 * aspect is set only through the constructor. source is checked for "start_up_load",
	 * skipPreload bypasses the preload cache, and extraParams are merged into the remote
	 * parameters.
	 */
	public static final class LoadRequest {
		Aspect aspect;
		public String source;
		public boolean skipPreload;
		public HashMap<String, String> extraParams;

		public LoadRequest(Aspect aspect) {
			this.aspect = aspect;
		}
	}

	private final class DeleteObserver implements CardDeleteManager.IDeleteCardObserver {
		private DeleteObserver() {
		}

		/**
		 * Applies deletions reported by the shared manager on the io thread. Nothing observes the
		 * result, so it returns null.
		 */
		public void onDeleteSuccess(final List<CardEntity> cards) {
			AsyAction asyAction = new AsyAction() {
				public Either<Failure, Object> run() {
					CardDataSourceImpl.this.deleteEntities(cards);
					return null;
				}
			};
			AsyTask task = AsyTask.create(asyAction);
			task.subscribeOn = AsyScheduler.Thread.io;
			task.start();
		}
	}

	private final class LoadTask implements AsyAction {
		private ICardDataRepository repository;
		private ICardDataLoader loader;
		private HashMap<String, String> extraParams;
		private boolean skipPreload;
		private Aspect aspect;
		/**
		 * Volatile because reset writes it on the main thread while run reads it on the worker
		 * thread.
		 */
		volatile boolean done = false;
		private String loadFrom;

		public LoadTask(ICardDataRepository repository, ICardDataLoader loader, LoadRequest request) {
			this.repository = repository;
			this.loader = loader;
			this.aspect = request.aspect;
			this.skipPreload = request.skipPreload;
			this.extraParams = request.extraParams;
			this.loadFrom = request.source;
		}

		public Either<Failure, List<CardEntity>> run() {
			// The flag is checked here, after the fetch, and again before publishing, so a reset
			// can stop the task at any of these three points.
			if (this.done) {
				return Either.ofLeft(new ClientFailure("Interrupt cause by reset"));
			} else {
				Either<Failure, CardListResult> preloadResult = null;
				String cursor = CardDataSourceImpl.this.findCursor(this.repository, this.aspect);
				// The preload cache is consulted unless skipPreload is set. A pending preload is
				// cancelled in either case, so it cannot overlap this load.
				if (!this.skipPreload) {
					preloadResult = CardDataSourceImpl.this.preloader.getCachedResult(this.aspect, cursor);
				}

				CardDataSourceImpl.this.preloader.cancelPending();
				Either loadResult = preloadResult;
				// The remote load runs only when the cache missed, failed or returned no cards.
				// Only remote loads are timed and reported.
				if (preloadResult == null || !preloadResult.hasRight() || CollectionUtil.isCollectionEmpty(preloadResult.right.cards)) {
					long beginTime = System.currentTimeMillis();
					HashMap<String, String> params = null;
					// For example, the first HOME_TAB_BIU load with extraParams {a=b} sends
					// {sequence_pv=1, a=b}. extraParams are applied last, so they can overwrite
					// sequence_pv. params stays null when neither case applies.
					if (CardDataSourceImpl.this.sourceType.key.equals(CardDataSourceType.HOME_TAB_BIU.key) && CardDataSourceImpl.isFirstLoad) {
						params = new HashMap(1);
						params.put("sequence_pv", "1");
						CardDataSourceImpl.isFirstLoad = false;
					}

					if (!CollectionUtil.isMapEmpty(this.extraParams)) {
						if (params == null) {
							params = new HashMap();
						}

						params.putAll(this.extraParams);
					}

					loadResult = this.loader.loadData(this.aspect, cursor, params);
					long loadTm = System.currentTimeMillis() - beginTime;
					CardDataSourceImpl.this.reportLoadResult(loadTm, loadResult);
				}

				if (this.done) {
					return Either.ofLeft(new ClientFailure("Interrupt cause by reset"));
				} else {
					boolean startUpLoad = StringUtil.contains(this.loadFrom, "start_up_load");
					if (loadResult.hasLeft()) {
						loadResult = Either.ofLeft(loadResult.left);
					} else {
						CardListResult listResult = (CardListResult)loadResult.right;
						// When the result has more pages, the repository is emptied before the new
						// cards are added.
						if (listResult.hasMore) {
							this.repository.cleanUp();
						}

						List<CardEntity> cardEntityList = listResult.cards;
						boolean tabCacheClear = false;
						if (!CollectionUtil.isCollectionEmpty(cardEntityList)) {
							// A home-tab PRE load that is not a start-up load and returns at least
							// 6 cards clears the repository first. For example, 8 cards on
							// HOME_TAB_NEW replace the content, while 5 cards are inserted above
							// the existing content. Start-up PRE loads append to the tail, other
							// PRE loads insert at the head, and other aspects append.
							if (this.aspect == Aspect.PRE) {
								boolean isHomeTab;
								if (!CardDataSourceImpl.this.sourceType.key.equals(CardDataSourceType.HOME_TAB_BIU.key) && !CardDataSourceImpl.this.sourceType.key.equals(CardDataSourceType.HOME_TAB_NEW.key)) {
									isHomeTab = false;
								} else {
									isHomeTab = true;
								}

								boolean isHomeTabRefresh;
								if (isHomeTab && !startUpLoad) {
									isHomeTabRefresh = true;
								} else {
									isHomeTabRefresh = false;
								}

								if (isHomeTabRefresh && cardEntityList.size() >= 6) {
									this.repository.cleanUp();
									tabCacheClear = true;
								}

								if (startUpLoad) {
									this.repository.appendTail(cardEntityList);
								} else {
									this.repository.insertHead(cardEntityList);
								}
							} else {
								this.repository.appendTail(cardEntityList);
							}

							// HOME_TAB_BIU cards are mirrored into TabCache, which is cleared
							// first whenever the repository was cleared above.
							if (CardDataSourceImpl.this.sourceType.key.equals(CardDataSourceType.HOME_TAB_BIU.key)) {
								if (tabCacheClear) {
									TabCache.getInstance().clear();
								}

								TabCache tabCache = TabCache.getInstance();
								List<CacheCardEntity> cacheCardEntityList = CacheCardEntity.createByCardEntityList((CardEntity[])cardEntityList.toArray(new CardEntity[0]));
								if (!CollectionUtil.isCollectionEmpty(cacheCardEntityList)) {
									tabCache.addOrUpdate(cacheCardEntityList);
								}
							}
						}

						// The repository has already been written at this point. This check only
						// stops a reset-interrupted load from publishing.
						if (this.done) {
							return Either.ofLeft(new ClientFailure("Interrupt cause by reset"));
						}

						if (!CollectionUtil.isCollectionEmpty(cardEntityList)) {
							CardDataSourceImpl.this.refreshLiveData();
						}

						// The success result holds only this load's cards, while LiveData carries
						// the whole repository.
						loadResult = Either.ofRight(cardEntityList);
					}

					if (startUpLoad) {
						CardDataSourceImpl.this.lastResult = loadResult;
					}

					return loadResult;
				}
			}
		}
	}

	private final class LoginStateListener implements IAccount.IAccountLoginStateChangeListener {
		private LoginStateListener() {
		}

		public void accountLoginStatusChanged(int status) {
			// Only successful login and successful logout trigger a reset, and only when
			// resetOnAccountChange is set.
			if (status == AccountManager.LOGIN_SUCCESS || status == AccountManager.LOGOUT_SUCCESS) {
				if (CardDataSourceImpl.this.resetOnAccountChange) {
					CardDataSourceImpl.this.reset();
				}
			}

		}
	}

	/**
	 * Collects every observer that joined one load and delivers the single result to all of them.
	 * After the first result, done is set and the list is released, so isActive turns false and
	 * later callers start a new load.
	 */
	private final class PendingLoadCallback extends AsyObserverAdapter<List<CardEntity>> {
		List<AsyObserverAdapter<List<CardEntity>>> callbacks;
		private boolean done;
		volatile boolean cancelled;

		public PendingLoadCallback(AsyObserverAdapter<List<CardEntity>> observer) {
			this.done = false;
			this.cancelled = false;
			this.callbacks = new ArrayList(1);
			this.callbacks.add(observer);
		}

		public boolean isActive() {
			return !this.done && !this.cancelled;
		}

		@Override
		public void onSuccess(List<CardEntity> entities) {
			// done is set before delivery, so a loadData call made from inside a callback starts a
			// new load instead of joining this one.
			this.done = true;
			if (!this.cancelled) {
				Iterator itr = this.callbacks.iterator();

				while(itr.hasNext()) {
					AsyObserverAdapter<List<CardEntity>> callback = (AsyObserverAdapter)itr.next();
					callback.onSuccess(entities);
				}
			}

			this.callbacks = null;
		}

		@Override
		public void onFailure(Failure error) {
			this.done = true;
			if (!this.cancelled) {
				Iterator itr = this.callbacks.iterator();

				while(itr.hasNext()) {
					AsyObserverAdapter<List<CardEntity>> callback = (AsyObserverAdapter)itr.next();
					callback.onFailure(error);
				}
			}

			this.callbacks = null;
		}
	}
}
