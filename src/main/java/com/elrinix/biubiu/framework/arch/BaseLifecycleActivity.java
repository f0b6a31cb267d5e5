/*
 * Base activity that joins the module event centre for its lifetime and offers view-model lookup
 * plus a reused loading dialog and confirm dialog. It registers with the shared
 * ModuleEventCentreImpl in onCreate, using the event classes from getModuleEventClazz, and
 * unregisters in onDestroy. Its send and sticky-event methods pass straight through to that same
 * centre.
 */
package com.elrinix.biubiu.framework.arch;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elrinix.biubiu.BaseFragmentActivity;
import com.elrinix.biubiu.base.dialog.LoadingDialog;
import com.elrinix.biubiu.base.dialog.RocketConfirmDialog;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;
import com.elrinix.biubiu.framework.arch.event.IModuleEventClazzProvider;
import com.elrinix.biubiu.framework.arch.event.IModuleEventReceiver;
import com.elrinix.biubiu.framework.arch.event.IModuleEventSender;

/**
 * Activity base class that conforms to the life cycle framework
 */
public abstract class BaseLifecycleActivity extends BaseFragmentActivity
        implements IModuleEventClazzProvider, IModuleEventReceiver, IModuleEventSender {
    /**
     * Created on the first getConfirmDialog call and returned on every later call.
     */
    private RocketConfirmDialog mConfirmDialog;
    private LoadingDialog mProgressDialog;

    /**
     * get viewmodel for current lifecycle
     */
    protected <T extends ViewModel> T getViewModel(@NonNull ViewModelProvider.Factory factory,
            @NonNull Class<T> modelClass) {
        // The model is scoped to this activity, so repeated calls with the same class return the
        // same instance for as long as the activity's ViewModelStore keeps it.
        return ViewModelProviders.of(this, factory).get(modelClass);
    }

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens after the framework's onCreate, and subclasses must call super
        // because of @CallSuper, or the activity never receives events.
        ModuleEventCentreImpl.getInstance().register(this, getModuleEventClazz());
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState,
            @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here pairs with the registration in onCreate, so the centre stops
        // referring to a destroyed activity.
        ModuleEventCentreImpl.getInstance().unregister(this);

        // The dialog is dismissed so it does not outlive the activity; if it was never shown, this
        // does nothing.
        hideLoadingDialog();
    }

    /**
     * The default ignores every event, so subclasses override this to react to the classes they
     * listed in getModuleEventClazz.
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

    protected void showLoadingDialog(String message) {
        // One dialog is created on first use and reused afterwards, but its message is replaced on
        // every call.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(this);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void hideLoadingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public RocketConfirmDialog getConfirmDialog(String title, String content) {
        // Title and content are set only when the dialog is first built. For example,
        // getConfirmDialog("A", "x") followed by getConfirmDialog("B", "y") returns the same
        // dialog, which still shows "A" and "x".
        if (mConfirmDialog == null) {
            mConfirmDialog = new RocketConfirmDialog(this);
            mConfirmDialog.setTitle(title);
            mConfirmDialog.setContent(content);
        }
        return mConfirmDialog;
    }
}
