/*
 * A FrameLayout that acts as its own LifecycleOwner by driving a LifecycleOwnerDelegate from view
 * callbacks. Attach moves the lifecycle to CREATED, and to STARTED if visible. Visibility changes
 * resume or pause it, a temporary detach can stop it and reattach can restart it, and detach
 * destroys it and resets the state to INITIALIZED. The subclass hooks onCreate and onDestroy run
 * on attach and detach and register this view with the module event centre.
 */
package com.elrinix.biubiu.framework.arch;

import android.annotation.TargetApi;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelStore;
import android.content.Context;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.framework.arch.event.IModuleEventClazzProvider;
import com.elrinix.biubiu.framework.arch.event.IModuleEventReceiver;
import com.elrinix.biubiu.framework.arch.event.IModuleEventSender;

/**
 * View base class that conforms to the life cycle framework
 */
public abstract class BaseLifecycleView extends FrameLayout
        implements LifecycleOwner, IModuleEventClazzProvider, IModuleEventReceiver,
        IModuleEventSender {
    /**
     * Holds the lifecycle registry and the lazily created ViewModelStore that getViewModel uses.
     */
    private LifecycleOwnerDelegate mLifeCycleOwner = new LifecycleOwnerDelegate();

    public BaseLifecycleView(@NonNull Context context) {
        super(context);
    }

    public BaseLifecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLifecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseLifecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifeCycleOwner.getLifecycle();
    }

    @CallSuper
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // ON_CREATE is sent before the subclass hook runs, so observers and event registration see
        // a CREATED lifecycle.
        mLifeCycleOwner.onCreate();
        onCreate();
        // An invisible view stays at CREATED; it only moves on when a later visibility change or
        // reattach drives it.
        if (getVisibility() == VISIBLE) {
            mLifeCycleOwner.onStart();
        }
    }

    @CallSuper
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // ON_DESTROY also clears the delegate's ViewModelStore, so view models are discarded on
        // every detach.
        mLifeCycleOwner.onDestroy();
        onDestroy();
        // Resetting to INITIALIZED lets a later attach run ON_CREATE again from the start.
        mLifeCycleOwner.registry.markState(Lifecycle.State.INITIALIZED);
    }

    @Override
    @CallSuper
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // The visibility may be that of this view or of an ancestor. VISIBLE sends ON_RESUME and
        // anything else sends ON_PAUSE.
        if (visibility == VISIBLE) {
            mLifeCycleOwner.onResume();
        } else {
            mLifeCycleOwner.onPause();
        }
    }

    @CallSuper
    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();

        // Only a resumed view is stopped here. Because the registry moves from RESUMED to CREATED
        // on ON_STOP, onFinishTemporaryDetach later sees CREATED.
        if (mLifeCycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            mLifeCycleOwner.onStop();
        }
    }

    /**
     * On reattach, a visible view left at CREATED is started and resumed again.
     */
    @CallSuper
    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();

        // For example, a view that was RESUMED, was stopped to CREATED during the temporary
        // detach, and is now VISIBLE receives ON_START and then ON_RESUME, which returns it to
        // RESUMED.
        if (mLifeCycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.CREATED
                && getVisibility() == VISIBLE) {
            mLifeCycleOwner.onStart();
            mLifeCycleOwner.onResume();
        }
    }

    /**
     * get viewmodel for current lifecycle
     */
    protected <T extends ViewModel> T getViewModel(@NonNull ViewModelProvider.Factory factory,
            @NonNull Class<T> modelClass) {
        // The store is created on first use and cleared on each detach, but the same store object
        // is kept and reused after a reattach.
        if (mLifeCycleOwner.viewModelStore == null) {
            mLifeCycleOwner.viewModelStore = new ViewModelStore();
        }
        return new ViewModelProvider(mLifeCycleOwner.viewModelStore, factory).get(modelClass);
    }

    @CallSuper
    protected void onCreate() {
        // Called from onAttachedToWindow, so registration lasts only while the view is attached.
        ModuleEventCentreImpl.getInstance().register(this, getModuleEventClazz());
    }

    @CallSuper
    protected void onDestroy() {
        // Called from onDetachedFromWindow after ON_DESTROY has been dispatched.
        ModuleEventCentreImpl.getInstance().unregister(this);
    }

    /**
     * Events are ignored unless a subclass overrides this.
     */
    @Override
    public void onEventReceived(IModuleEvent event) {

    }

    @Override
    public void sendEvent(IModuleEvent event) {
        ModuleEventCentreImpl.getInstance().sendEvent(event);
    }

    @Override
    public void sendStickyEvent(IModuleEvent event) {
        ModuleEventCentreImpl.getInstance().sendStickyEvent(event);
    }

    @Override
    public <T extends IModuleEvent> T removeStickyEvent(Class<T> eventType) {
        return ModuleEventCentreImpl.getInstance().removeStickyEvent(eventType);
    }

    @Override
    public void clearStickyEvent() {
        ModuleEventCentreImpl.getInstance().clearStickyEvent();
    }
}
