/*
 * Callback pair reporting a fragment's creation, with a hash code, and its destruction.
 */
package com.elrinix.biubiu.features.profile;

public interface IFragmentListener {

    /**
     * Fragment 创建时回调
     */
    void onFragmentCreate(int hashCode);

    /**
     * Fragment 销毁时回调
     */
    void onFragmentDestroy();
}
