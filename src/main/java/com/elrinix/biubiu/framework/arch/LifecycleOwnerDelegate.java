/*
 * Lets a plain object act as a LifecycleOwner by turning each ILifeCycle callback into the
 * matching event on a LifecycleRegistry. onDestroy also clears the attached ViewModelStore.
 * BaseLifecycleView reaches the package-private registry and viewModelStore directly.
 */
package com.elrinix.biubiu.framework.arch;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ViewModelStore;

/**
 * class to conforms to the lifecycleowner
 */
public final class LifecycleOwnerDelegate implements LifecycleOwner, ILifeCycle {
    /**
     * The registry is package-private so BaseLifecycleView can call markState on it after destroy.
     */
    final LifecycleRegistry registry;
    /**
     * This starts as null; BaseLifecycleView sets it the first time getViewModel is called.
     */
    ViewModelStore viewModelStore;

    public LifecycleOwnerDelegate() {
        // The registry reports this delegate as its lifecycle owner.
        registry = new LifecycleRegistry(this);
    }

    @Override
    public final Lifecycle getLifecycle() {
        return registry;
    }

    @Override
    public final void onCreate() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public final void onStart() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    public final void onResume() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public final void onPause() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public final void onStop() {
        // ON_STOP is sent only from STARTED or RESUMED, so a stop while the lifecycle is CREATED
        // or INITIALIZED is skipped.
        if (registry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        }
    }

    @Override
    public final void onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // ON_DESTROY is dispatched first, then the stored view models are cleared; the store
        // object itself is kept.
        if (viewModelStore != null) {
            viewModelStore.clear();
        }
    }
}
