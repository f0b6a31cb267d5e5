/*
 * Live data tied to one id. setValue and postValue drop a null value or one whose id differs from
 * liveDataId, so a pushed batch can only reach the holder of the matching id.
 */
package com.elrinix.biubiu.features.base.centre.base;

import android.text.TextUtils;

final class IdFilteredLiveData<T extends ICentreData> extends StateListenLiveData<T> {

    String liveDataId;

    IdFilteredLiveData(String liveDataId, OnStateListener<T> listener) {
        super(listener);
        this.liveDataId = liveDataId;
    }

    @Override
    public void postValue(T t) {
        if (matchesId(t)) {
            super.postValue(t);
        }
    }

    @Override
    public void setValue(T t) {
        if (matchesId(t)) {
            super.setValue(t);
        }
    }

    private boolean matchesId(T t) {
        if (t == null) {
            return false;
        }
        return TextUtils.equals(liveDataId, t.getId());
    }
}
