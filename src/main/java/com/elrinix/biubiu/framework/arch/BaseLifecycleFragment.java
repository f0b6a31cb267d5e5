/*
 * Base fragment with the same event-centre wiring as the base activity. It registers in onCreate
 * with the classes from getModuleEventClazz and unregisters in onDestroy. It forwards its send and
 * sticky-event calls to the shared ModuleEventCentreImpl and looks up view models scoped to the
 * fragment.
 */
package com.elrinix.biubiu.framework.arch;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.framework.arch.event.IModuleEventClazzProvider;
import com.elrinix.biubiu.framework.arch.event.IModuleEventReceiver;
import com.elrinix.biubiu.framework.arch.event.IModuleEventSender;

/**
 * Fragment base class that conforms to the life cycle framework
 */
public abstract class BaseLifecycleFragment extends Fragment
        implements IModuleEventClazzProvider, IModuleEventReceiver, IModuleEventSender {
    /**
     * get viewmodel for current lifecycle
     */
    protected <T extends ViewModel> T getViewModel(@NonNull ViewModelProvider.Factory factory,
            @NonNull Class<T> modelClass) {
        // Passing this fragment scopes the model to the fragment, not to its host activity, so two
        // fragments get separate instances of the same class.
        return ViewModelProviders.of(this, factory).get(modelClass);
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration follows the fragment's own onCreate, not view creation, so events can
        // arrive while the fragment has no view.
        ModuleEventCentreImpl.getInstance().register(this, getModuleEventClazz());
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();

        // This undoes the registration made in onCreate, so the receiver is dropped once the
        // fragment is destroyed.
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
