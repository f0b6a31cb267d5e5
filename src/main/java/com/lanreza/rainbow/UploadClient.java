package com.lanreza.rainbow;

public final class UploadClient extends ObserverList<UploadTaskObserver> {

    /**
     * Log tag shared by the upload callback in UploadClient$1.
     */
    static String TAG = "UploadClient";
}
