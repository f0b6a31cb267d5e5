/*
 * Fragment that only inflates the shared network error layout. It holds no state and takes no
 * arguments. The follow activity swaps it into its content frame when a network failure is
 * reported.
 */
package com.elrinix.biubiu.features.profile;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.framework.arch.BaseLifecycleFragment;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;

/**
 * 网络错误时显示的提示 Fragment
 */

public class ProfileNetworkError extends BaseLifecycleFragment {

    public static ProfileNetworkError newInstance() {
        return new ProfileNetworkError();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_layer_network_error, container, false);
        return rootView.getRootView();
    }

    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        // Returns an empty array, so no module events are subscribed.
        return new Class[0];
    }
}
