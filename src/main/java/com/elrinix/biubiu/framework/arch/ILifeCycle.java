package com.elrinix.biubiu.framework.arch;

/**
 * The lifecycle steps a host passes on to its delegate.
 */
public interface ILifeCycle {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
