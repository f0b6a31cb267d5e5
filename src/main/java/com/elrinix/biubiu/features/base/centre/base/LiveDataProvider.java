/*
 * Hands out one IdFilteredLiveData per id from a lazily built map, on the main thread. A forced
 * lookup of an unknown id creates and registers the live data and reports it to the listener,
 * which loads it; each observe is reported as well. When a live data loses its last observer, its
 * entry leaves the map, and the map is set to null once empty.
 */
package com.elrinix.biubiu.features.base.centre.base;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elrinix.common.util.other.AssertUtil;

import java.util.HashMap;
import java.util.Map;

public final class LiveDataProvider<T extends ICentreData> {

    Map<String, IdFilteredLiveData<T>> liveDataMap;

    OnActionListener<T> listener;

    LiveDataProvider(OnActionListener<T> listener) {
        this.listener = listener;
    }

    public final MutableLiveData<T> getLiveData(String id, boolean force) {
        // The map is used without locks, so callers must be on the main thread, which this
        // assertion checks.
        AssertUtil.check(AssertUtil.isOnMainThread(), null);
        IdFilteredLiveData<T> liveData = null;
        if (liveDataMap == null) {
            liveDataMap = new HashMap<>(1);
        } else {
            liveData = liveDataMap.get(id);
        }
        // Without force, an unknown id returns null, which notifyObservers relies on to skip ids
        // nobody asked for.
        if (force && liveData == null) {
            liveData = new IdFilteredLiveData<>(id, new ProviderStateListener(id));
            liveDataMap.put(id, liveData);
            if (listener != null) {
                listener.onLiveDataCreated(liveData);
            }
        }
        return liveData;
    }

    public interface OnActionListener<T extends ICentreData> {

        void onLiveDataCreated(IdFilteredLiveData<T> liveData);

        void onLiveDataObserved(IdFilteredLiveData<T> liveData);
    }

    private final class ProviderStateListener implements StateListenLiveData.OnStateListener<T> {

        private String liveDataId;

        ProviderStateListener(String liveDataId) {
            this.liveDataId = liveDataId;
        }

        @Override
        public void onObserved(LiveData<T> liveData) {
            if (listener != null) {
                listener.onLiveDataObserved((IdFilteredLiveData<T>) liveData);
            }
        }

        @Override
        public void onActive(LiveData<T> liveData) {

        }

        /**
         * The entry is dropped when its live data goes inactive with no observers left, so a later
         * forced lookup builds a new instance and reloads it. The old instance rejects new observers.
         */
        @Override
        public void onInactive(LiveData<T> liveData) {
            // A live data that went inactive but still has observers, such as one whose owner is
            // only stopped, keeps its entry.
            if (liveDataMap == null || liveData.hasObservers()) {
                return;
            }
            liveDataMap.remove(liveDataId);
            if (liveDataMap.isEmpty()) {
                liveDataMap = null;
            }
        }
    }
}
