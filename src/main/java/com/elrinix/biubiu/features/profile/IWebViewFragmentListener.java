package com.elrinix.biubiu.features.profile;

/**
 * Package-private. Adds a WebView URL getter to the fragment callbacks.
 */
interface IWebViewFragmentListener extends IFragmentListener{
    /**
     * 获取 WebView 的 URL
     */
    String getWebViewUrl();
}
