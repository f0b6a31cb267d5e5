/*
 * A fragment that shows a WebView loading the URL its host activity supplies. The host must
 * implement IWebViewFragmentListener: onAttach stores it, onCreateView asks it for the URL, and
 * onDestroy tells it the fragment is gone.
 */
package com.elrinix.biubiu.features.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.framework.arch.BaseLifecycleFragment;
import com.elrinix.biubiu.framework.arch.event.IModuleEvent;

public class WebViewFragment extends BaseLifecycleFragment {
    private IWebViewFragmentListener mCallback;

    public static WebViewFragment newInstance() {
        return new WebViewFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host activity does not implement
        // IWebViewFragmentListener.
        mCallback = (IWebViewFragmentListener) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != mCallback) {
            // Lets the host react once the fragment is destroyed.
            mCallback.onFragmentDestroy();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        setHasOptionsMenu(true);
        WebView webView = (WebView) view.findViewById(R.id.setting_webview);
        if (null != mCallback) {
            // The URL is loaded once, when the view is created; without a callback the WebView
            // stays empty.
            webView.loadUrl(mCallback.getWebViewUrl());
        }
        // The view was inflated with attachToRoot false and has no parent yet, so getRootView
        // returns the inflated view itself.
        return view.getRootView();
    }

    @Override
    public Class<? extends IModuleEvent>[] getModuleEventClazz() {
        // Subscribes to no module events.
        return new Class[0];
    }
}
