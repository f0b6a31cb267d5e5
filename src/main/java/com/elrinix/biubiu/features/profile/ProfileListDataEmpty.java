/*
 * Fragment that shows one tip text in the fragment_follow_empty layout. Call setTipsText before
 * the view is created, because onCreateView copies the text into the view only once. A later call
 * does not change a view that is already shown.
 */
package com.elrinix.biubiu.features.profile;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.framework.arch.BaseLifecycleFragment;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;

/**
 * 列表数据为空时显示的提示 Fragment
 */

public class ProfileListDataEmpty extends BaseLifecycleFragment {

    private String mTipsText;

    public static ProfileListDataEmpty newInstance() {
        return new ProfileListDataEmpty();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_follow_empty, container, false);
        TextView tv = rootView.findViewById(R.id.no_data_tips);
        // A null tip leaves the text view empty.
        tv.setText(mTipsText);
        return rootView.getRootView();
    }

    public void setTipsText(String tips) {
        mTipsText = tips;
    }

    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        // Returns an empty array, so no module events are subscribed.
        return new Class[0];
    }
}
