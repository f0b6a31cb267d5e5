/*
 * Callbacks telling a list screen that its data came back empty or that a network error occurred.
 */
package com.elrinix.biubiu.features.profile.follow;

public interface IListDataListener {
    void onListDataEmpty();
    void onNetworkError();
}
