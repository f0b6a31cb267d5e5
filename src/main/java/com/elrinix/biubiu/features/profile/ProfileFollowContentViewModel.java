/*
 * View model whose live follow list is the repository's own liveData object, so every load the
 * repository performs reaches the view model's observers.
 */
package com.elrinix.biubiu.features.profile;

import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.features.profile.follow.repository.FollowListRepository;
import com.elrinix.biubiu.features.profile.follow.service.ResponseBean;
import com.elrinix.biubiu.framework.arch.BaseViewModel;

import java.util.List;

public class ProfileFollowContentViewModel extends BaseViewModel<List<ResponseBean>> {

    /**
     * Package-visible so the fragment can call loadFollowList on it directly.
     */
    FollowListRepository mRepository = new FollowListRepository();

    @NonNull
    @Override
    protected final MutableLiveData<List<ResponseBean>> createMutableData() {
        return mRepository.liveData;
    }

}
