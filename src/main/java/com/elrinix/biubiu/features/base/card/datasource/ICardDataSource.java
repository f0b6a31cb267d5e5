package com.elrinix.biubiu.features.base.card.datasource;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.features.base.card.CardDataSourceType;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.BridgeLiveData;

import java.util.List;

/**
 * Source of cards for one group, loaded page by page in either direction and published as
 * LiveData.
 */
public interface ICardDataSource {

    /**
     * Listener for state changing of data source.
     */
    public interface OnStateListener {
        /**
         * Called when the data source is reset.
         */
        public void onDataSourceReset();
    }

    /**
     * Reset the state of data source.
     */
    public void reset();

    /**
     * Add listener to listen on the state of data source.
     *
     * @param listener The listener to add.
     */
    public void addOnStateListener(@NonNull OnStateListener listener);

    /**
     * Remove registered listener.
     *
     * @param listener The listener to remove.
     */
    public void removeOnStateListener(@NonNull OnStateListener listener);

    /**
     * Clean up, release all acquired resources.
     */
    public void destroy();

    /**
     * Load data in the given direction.
     *
     * @param direction     The direction to loading.
     * @param loadDataStage Notified when the data is ready.
     */
    public void loadData(Aspect direction, AsyObserverAdapter<List<CardEntity>> loadDataStage);

    /**
     * Loads by LoadRequest instead of by direction. initSucAction is notified with the resulting
     * cards.
     */
    public void loadData(CardDataSourceImpl.LoadRequest loadType, AsyObserverAdapter<List<CardEntity>> initSucAction);

    /**
     * Preload data.
     *
     * @param action Notified when the data is ready.
     */
    public void preloadData(String direction, Aspect aspect, AsyObserverAdapter<List<CardEntity>> action);

    void clearPreLoadData();

    public CardDataSourceType getSourceType();

    public String getGroupId();

    public BridgeLiveData<List<CardEntity>> getLiveData(BridgeLiveData.IDataProcessor<List<CardEntity>> dataProcessor);

    /**
     * Get the live data for data (rendering).
     */
    public LiveData<List<CardEntity>> getLiveData();

    /**
     * Insert new cards on the head.
     *
     * @param newCards The cards to insert.
     */
    public void insertToHead(CacheCardDataRepository.DuplexStrategy strategy, AsyObserverAdapter<Boolean> action,
            CardEntity... newCards);

    /**
     * Insert new cards on the head.
     *
     * @param newCards The cards to insert.
     */
    public void insertToHead(boolean synchronously, CardEntity... newCards);

    /**
     * Returns whether the given list was accepted as the initial data.
     */
    public boolean setInitData(List<CardEntity> cardList);

    /**
     * Clear local and cached data of this data source.
     */
    public void cleanUp();

    /**
     * Removes a single card from local data.
     */
    void deleteLocal(CardEntity cardEntity);
}
