package com.elrinix.biubiu.framework.arch;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

/**
 * Follows a source live data and holds each source value after it has passed the processor.
 */
public class BridgeLiveData<T> extends MediatorLiveData<T> {

    public final LiveData<T> source;

    private final IDataProcessor<T> processor;

    public BridgeLiveData(LiveData<T> source, IDataProcessor<T> processor) {
        this.source = source;
        this.processor = processor;
        addSource(source, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T data) {
                setValue(process(data));
            }
        });
    }

    /**
     * Runs the processor again over the current source value. The result is posted, so this may be
     * called from any thread.
     */
    public void refresh() {
        postValue(process(source.getValue()));
    }

    private T process(T data) {
        return processor == null ? data : processor.processData(data);
    }

    public interface IDataProcessor<T> {
        T processData(T data);
    }
}
