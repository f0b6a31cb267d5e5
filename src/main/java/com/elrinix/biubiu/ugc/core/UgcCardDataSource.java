/*
 * Builds the card list for one feed source and group by wrapping another ICardDataSource: most
 * calls go straight to it, while completed upload tasks from the UgcTaskManager singleton become
 * cards placed ahead of the repository's list. Construction registers a task listener under the
 * source type's key and a delete observer, then pushes the manager's current tasks through that
 * listener at once. Each task change replaces CardListProcessor's cached cards and refreshes the
 * live data, which is requested from the repository with that processor. Deleting cards removes
 * their tasks from the manager and asks it to notify. destroy() undoes both registrations.
 */
package com.elrinix.biubiu.ugc.core;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.features.base.card.CardDeleteManager;
import com.elrinix.biubiu.features.base.card.CardEntityConverter;
import com.elrinix.biubiu.features.base.card.CardFilterProcessor;
import com.elrinix.biubiu.features.base.card.datasource.Aspect;
import com.elrinix.biubiu.features.base.card.datasource.CacheCardDataRepository;
import com.elrinix.biubiu.features.base.card.datasource.CardDataSourceImpl;
import com.elrinix.biubiu.features.base.card.datasource.CardDataType;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.features.base.card.datasource.ICardDataSource;
import com.elrinix.biubiu.features.base.card.matcher.CardTypeMatcher;
import com.elrinix.biubiu.features.post.IPublishListener;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.BridgeLiveData;
import com.elrinix.biubiu.ugc.UgcTaskManager;
import com.elrinix.biubiu.ugc.db.entity.UgcTask;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.collection.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class UgcCardDataSource implements ICardDataSource {
    private CardListProcessor processor;
    private BridgeLiveData<List<CardEntity>> liveData;
    private ICardDataSource repository;
    private CardDataSourceType sourceType;
    private String groupId;
    /**
     * Optional and set by callers; it is told onPublished on every task change whose filtered list
     * is non-empty, not only the first time a post completes.
     */
    public IPublishListener publishListener;
    private CardDeleteManager.IDeleteCardObserver deleteObserver = new DeleteObserver();
    /**
     * Reads groupId, sourceType, repository and processor, so all four must be set before its
     * first call; it stays registered with the manager until destroy().
     */
    private OnUgcTaskDataListener taskListener = new OnUgcTaskDataListener() {
        @Override
        public void onDataChanged(List<UgcTask> tasks) {
            List<CardEntity> ugcPostedCards = CollectionUtil.convertAll(CollectionUtil.filter(tasks, new Predicate<UgcTask>() {
                @Override
                public boolean evaluate(UgcTask info) {
                    // Keeps complete tasks whose group id is empty or equal ignoring case: with
                    // groupId "abc", a task in "ABC" or in "" is kept and one in "xyz" is dropped.
                    if (info != null && info.getPostEntity() != null && info.isComplete() && (TextUtils.isEmpty(info.getPostEntity().getGroupID()) || info.getPostEntity().getGroupID().equalsIgnoreCase(groupId))) {
                        return true;
                    }
                    return false;
                }
            }), new CollectionUtil.ElementConverter<UgcTask, CardEntity>() {
                @Override
                public CardEntity convert(UgcTask taskInfo) {
                    CardEntity ret = null;
                    if (taskInfo.isComplete()) {
                        // Besides building the LOCAL card, each conversion inserts it at the
                        // repository head with notification on, so this happens again on every
                        // listener call.
                        ret = new CardEntityConverter(sourceType, groupId, "eng").convertBean(CardDataType.LOCAL, taskInfo.getResultData());
                        repository.insertToHead(true, ret);
                    }
                    return ret;
                }
            }, true);
            // The overlay is replaced whole, not appended; the refresh then reruns the processor
            // over the repository's current list.
            processor.cachedItems = ugcPostedCards;
            ensureLiveData();
            liveData.refresh();
            if (publishListener != null && !CollectionUtil.isCollectionEmpty(ugcPostedCards)) {
                publishListener.onPublished();
            }
        }
    };

    public UgcCardDataSource(@NonNull CardDataSourceType sourceType, @NonNull String groupId, @NonNull ICardDataSource repository, @NonNull CardTypeMatcher matcher) {
        // Type-5 cards without an item id are hidden
        matcher.addInterceptor(new CardTypeMatcher.Interceptor() {
            @Override
            public int onInterceptMatch(int type, CardEntity cardEntity) {
                boolean intercept = false;
                // Only type 5 with an empty item id is rewritten to -100; type 5 with id "a1", or
                // any other type, is returned unchanged.
                if (type == 5) {
                    if (TextUtils.isEmpty(cardEntity.getItemId())) {
                        intercept = true;
                    }
                }
                if (!intercept) {
                    return type;
                }
                return -100;
            }
        });
        // The matcher, now carrying the interceptor, is used by a CardFilterProcessor that
        // receives the merged list.
        CardListProcessor processor = new CardListProcessor(new CardFilterProcessor(matcher));
        initialize(sourceType, groupId, repository, processor);
    }

    /**
     * Adds no interceptor; merged lists go directly to the given downstream processor.
     */
    public UgcCardDataSource(@NonNull CardDataSourceType sourceType, @NonNull String groupId, @NonNull ICardDataSource repository, @NonNull BridgeLiveData.IDataProcessor<List<CardEntity>> downstream) {
        CardListProcessor processor = new CardListProcessor(downstream);
        initialize(sourceType, groupId, repository, processor);
    }

    /**
     * Fields are assigned first because registering the listener calls onDataChanged immediately,
     * and that call reads all of them.
     */
    private void initialize(@NonNull CardDataSourceType sourceType, @NonNull String groupId, @NonNull ICardDataSource repository, @NonNull CardListProcessor processor) {
        this.sourceType = sourceType;
        this.groupId = groupId;
        this.repository = repository;
        this.processor = processor;
        // The map and the per-key set are created on first use; being a HashSet, adding the same
        // listener again does not duplicate it.
        UgcTaskManager manager = UgcTaskManager.getInstance();
        String key = this.sourceType.key;
        OnUgcTaskDataListener listener = this.taskListener;
        if (listener != null) {
            if (manager.taskDataListeners == null) {
                manager.taskDataListeners = new HashMap<>();
            }
            Set<OnUgcTaskDataListener> listeners = manager.taskDataListeners.get(key);
            if (listeners == null) {
                listeners = new HashSet<>();
                manager.taskDataListeners.put(key, listeners);
            }
            listeners.add(listener);
            if (!CollectionUtil.isCollectionEmpty(listeners)) {
                // Fills the overlay from tasks the manager already holds for this key, before any
                // change arrives.
                listener.onDataChanged(manager.getTasksByType(key));
            }
        }
        CardDeleteManager.InstanceHolder.getInstance().addObserver(this.deleteObserver);
    }

    /**
     * Group id and source type are read from the repository, while the task filter and the manager
     * key use the values passed to the constructor.
     */
    @Override
    public String getGroupId() {
        return this.repository.getGroupId();
    }

    @Override
    public boolean setInitData(List<CardEntity> list) {
        return this.repository.setInitData(list);
    }

    @Override
    public void addOnStateListener(@NonNull OnStateListener listener) {
        this.repository.addOnStateListener(listener);
    }

    @Override
    public void removeOnStateListener(@NonNull OnStateListener listener) {
        this.repository.removeOnStateListener(listener);
    }

    @Override
    public CardDataSourceType getSourceType() {
        return this.repository.getSourceType();
    }

    /**
     * Both overloads return the same lazily created instance.
     */
    @Override
    public LiveData<List<CardEntity>> getLiveData() {
        ensureLiveData();
        return this.liveData;
    }

    @Override
    public BridgeLiveData<List<CardEntity>> getLiveData(BridgeLiveData.IDataProcessor<List<CardEntity>> processor) {
        ensureLiveData();
        return this.liveData;
    }

    @Override
    public void loadData(Aspect aspect, AsyObserverAdapter<List<CardEntity>> observer) {
        this.repository.loadData(aspect, observer);
    }

    @Override
    public void loadData(CardDataSourceImpl.LoadRequest request, AsyObserverAdapter<List<CardEntity>> observer) {
        this.repository.loadData(request, observer);
    }

    @Override
    public void preloadData(String refreshFlag, Aspect aspect, AsyObserverAdapter<List<CardEntity>> observer) {
        this.repository.preloadData(refreshFlag, aspect, observer);
    }

    @Override
    public void clearPreLoadData() {
        this.repository.clearPreLoadData();
    }

    @Override
    public void insertToHead(boolean notifyChange, CardEntity... entities) {
        this.repository.insertToHead(notifyChange, entities);
    }

    @Override
    public void insertToHead(CacheCardDataRepository.DuplexStrategy strategy, AsyObserverAdapter<Boolean> observer, CardEntity... entities) {
        this.repository.insertToHead(strategy, observer, entities);
    }

    @Override
    public void deleteLocal(CardEntity entity) {
        this.repository.deleteLocal(entity);
    }

    @Override
    public void reset() {
        this.repository.reset();
    }

    /**
     * Without this the manager's set keeps the listener, which goes on converting tasks and
     * inserting cards into the repository.
     */
    @Override
    public void destroy() {
        UgcTaskManager manager = UgcTaskManager.getInstance();
        String key = this.sourceType.key;
        OnUgcTaskDataListener listener = this.taskListener;
        if (manager.taskDataListeners != null && listener != null) {
            Set<OnUgcTaskDataListener> listeners = manager.taskDataListeners.get(key);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
        CardDeleteManager.InstanceHolder.getInstance().removeObserver(this.deleteObserver);
    }

    @Override
    public void cleanUp() {
        this.repository.cleanUp();
    }

    /**
     * Created once; construction already creates it, since initialize calls the listener.
     */
    private void ensureLiveData() {
        if (this.liveData == null) {
            this.liveData = this.repository.getLiveData(this.processor);
        }
    }

    /**
     * Merges the cached task cards in front of each incoming list and hands the result to the
     * downstream processor.
     */
    private static final class CardListProcessor implements BridgeLiveData.IDataProcessor<List<CardEntity>> {
        List<CardEntity> cachedItems;
        private BridgeLiveData.IDataProcessor<List<CardEntity>> downstream;

        @Override
        public List<CardEntity> processData(List<CardEntity> input) {
            // Works on copies, so neither the input nor cachedItems is changed.
            List<CardEntity> ret = new ArrayList(CollectionUtil.sizeOf(input));
            if (input != null) {
                ret.addAll(input);
            }
            if (this.cachedItems != null) {
                List<CardEntity> cached = new ArrayList(this.cachedItems);
                // Example: input [A, B] with cached [B, C] leaves cached [C], and the result is
                // [C, A, B].
                removeExisting(ret, cached);
                ret.addAll(0, cached);
            }
            return this.downstream.processData(ret);
        }

        public CardListProcessor(BridgeLiveData.IDataProcessor<List<CardEntity>> downstream) {
            this.downstream = downstream;
        }

        // Drops from source the cards already in sink; cards of type 111 are always kept
        private static void removeExisting(List<CardEntity> sink, List<CardEntity> source) {
            if (!CollectionUtil.isCollectionEmpty(sink) && !CollectionUtil.isCollectionEmpty(source)) {
                Iterator<CardEntity> iterator = source.iterator();
                while (iterator.hasNext()) {
                    CardEntity cardEntity = iterator.next();
                    // Membership uses contains, that is CardEntity.equals; a card with item or
                    // style type 111 stays even when found, and then appears twice.
                    if (cardEntity.getItemType() != 111 && cardEntity.getStyleType() != 111 && sink.contains(cardEntity)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Removes the upload tasks behind deleted cards so they are not merged back in.
     */
    private final class DeleteObserver implements CardDeleteManager.IDeleteCardObserver {
        private DeleteObserver() {
        }

        @Override
        public void onDeleteSuccess(List<CardEntity> entities) {
            if (!CollectionUtil.isCollectionEmpty(entities)) {
                String[] itemIds = new String[entities.size()];
                for (int i = 0; i < itemIds.length; i++) {
                    itemIds[i] = entities.get(i).getItemId();
                }
                UgcTaskManager manager = UgcTaskManager.getInstance();
                if (!CollectionUtil.isArrayEmpty(itemIds)) {
                    for (String itemId : itemIds) {
                        UgcTask found = null;
                        if (!CollectionUtil.isCollectionEmpty(manager.tasks)) {
                            for (UgcTask task : manager.tasks) {
                                // Per item id only the first task whose result id matches is
                                // removed.
                                if (task != null && task.getResultData() != null && task.getResultData().getId().equals(itemId)) {
                                    found = task;
                                    break;
                                }
                            }
                        }
                        if (found != null) {
                            manager.tasks.remove(found);
                        }
                    }
                    // Called once after every id is handled, even when no task matched.
                    manager.notifyDataChanged();
                }
            }

        }
    }
}
