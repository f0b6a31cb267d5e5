/*
 * A view model that holds nothing beyond its Application reference.
 */
package com.elrinix.biubiu.features.profile;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

public class ProfileViewModel extends AndroidViewModel {
    public ProfileViewModel(Application application) {
        super(application);
    }
}
