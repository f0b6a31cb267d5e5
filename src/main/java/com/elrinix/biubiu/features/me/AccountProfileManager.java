/*
 * Keeps one process-wide copy of the signed-in user's profile and tells registered listeners
 * whenever it changes. The constructor observes the repository's live data, caching each non-null
 * profile and forwarding it to every listener. It also registers a follow listener with
 * FollowStatusCentre, so that follow and unfollow actions reload the current profile and adjust
 * its following count. Listeners live in a copy-on-write list, so addListener may run while a
 * notification loop iterates. The instance is created eagerly when the class loads, and that also
 * starts both subscriptions.
 */
package com.elrinix.biubiu.features.me;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elrinix.biubiu.features.base.centre.follow.FollowStatusCentre;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatusEntity;
import com.elrinix.biubiu.me.UserProfileEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Function: 对我关注/粉丝等操作导致数据变化，实时更新profile信息
 */

public final class AccountProfileManager {
    public UserProfileRepository repository;
    /**
     * Copy-on-write, so the notification loops below never see a concurrent modification;
     * addListener skips null and listeners already in the list.
     */
    public List<UserProfileChangedListener> listeners = new CopyOnWriteArrayList<>();

    private static final AccountProfileManager instance = new AccountProfileManager();
    /**
     * Last non-null profile received from the live data; it is null until the first one arrives.
     */
    UserProfileEntity profile;

    private AccountProfileManager() {
        repository = new UserProfileRepository();
        // observeForever has no lifecycle owner, so the observer stays registered for the life of
        // the singleton; null values, such as the one set after a failed fetch, are ignored.
        repository.profileLiveData.observeForever(new Observer<UserProfileEntity>() {
            @Override
            public void onChanged(@Nullable UserProfileEntity entity) {
                if (entity != null) {
                    profile = entity;

                    for (UserProfileChangedListener listener : listeners) {
                        listener.onChanged(profile);
                    }
                }
            }
        });

        FollowStatusCentre centre = FollowStatusCentre.getInstance();
        FollowStatusCentre.OnActionListener followActionListener = new FollowStatusCentre.OnActionListener() {
            @Override
            public void onFollowed(FollowStatusEntity entity) {
                repository.loadCurrentProfile(new UserProfileRepository.ILoadProfileCallback() {
                    @Override
                    public void onLoadFinish(boolean isFromDB, UserProfileEntity profile) {
                        // loadCurrentProfile may call back twice, first from the database and then
                        // from the network; only the database result is handled here.
                        if (!isFromDB) {
                            return;
                        }

                        if (profile != null) {
                            // Clamped so the count is never below 1 after a follow: 5 becomes 6,
                            // and -3 becomes 1.
                            profile.following = Math.max(1, profile.following + 1);
                        }

                        for (UserProfileChangedListener listener : listeners) {
                            listener.onChanged(AccountProfileManager.this.profile);
                        }
                    }
                });
            }

            @Override
            public void onUnFollowed(FollowStatusEntity entity) {
                repository.loadCurrentProfile(new UserProfileRepository.ILoadProfileCallback() {
                    @Override
                    public void onLoadFinish(boolean isFromDB, UserProfileEntity profile) {
                        if (!isFromDB) {
                            return;
                        }

                        if (profile != null) {
                            // Clamped at zero after an unfollow: 3 becomes 2, and 0 stays 0.
                            profile.following = Math.max(0, profile.following - 1);
                        }

                        for (UserProfileChangedListener listener : listeners) {
                            listener.onChanged(AccountProfileManager.this.profile);
                        }
                    }
                });
            }
        };
        // Adds under the list's own monitor, so it pairs with any other code that synchronizes on
        // centre.listeners.
        synchronized (centre.listeners) {
            centre.listeners.add(followActionListener);
        }
    }

    public static AccountProfileManager getInstance() {
        return instance;
    }

    public interface UserProfileChangedListener {
        void onChanged(UserProfileEntity newEntity);
    }

    public final void addListener(UserProfileChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
