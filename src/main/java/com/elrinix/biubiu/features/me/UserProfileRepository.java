/*
 * Loads a user's profile first from the local database and then from the server, and publishes the
 * results through profileLiveData. loadProfile reads the DAO in a database task, delivers any
 * cached row on the UI thread, and always continues with fetchProfile. fetchProfile posts a JSON
 * request and saves a parsed profile both to the live data and to UserProfileStore. A caller's
 * callback can therefore run twice, first with isFromDB true and then with false. saveProfile
 * never passes null to the live data, though a failed fetch sets it to null directly.
 */
package com.elrinix.biubiu.features.me;

import android.arch.lifecycle.MutableLiveData;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.me.UserProfileDao;
import com.elrinix.biubiu.me.UserProfileEntity;
import com.elrinix.biubiu.request.core.RocketResponseBean;
import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.sigma.base.asytool.AsyScheduler;
import com.elrinix.sigma.base.asytool.AsyTask;
import com.elrinix.sigma.base.asytool.SimpleObserver;
import com.elrinix.sigma.base.db.DbTask;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.callback.BodyResponseCallback;
import com.elrinix.xlib.network.http.request.ByteArrayRequest;

import org.json.JSONObject;

public final class UserProfileRepository {
    UserProfileStore profileStore;
    MutableLiveData<UserProfileEntity> profileLiveData;

    public UserProfileRepository() {
        profileLiveData = new MutableLiveData<>();
        profileStore = new UserProfileStore();
    }

    public final void loadCurrentProfile(final ILoadProfileCallback callback) {
        // Loads the signed-in account's own profile.
        loadProfile(AccountManager.getInstance().getAccountId(), callback);
    }

    public final void loadProfile(final String userId, final ILoadProfileCallback callback) {
        AsyTask task = DbTask.create(new AsyAction() {
            @Override
            public Object run() {
                return ((UserProfileDao) profileStore.value).getUserProfile(userId);
            }
        });
        // Results are delivered on the UI thread, which lets the live data's setValue run directly
        // in the callbacks.
        task.observeOn = AsyScheduler.Thread.ui;
        task.observer = new SimpleObserver() {
            @Override public void onResult(Object result) {
                UserProfileEntity entity = (UserProfileEntity) result;
                // With no cached row there is no database callback, but the network fetch below
                // still runs.
                if (entity != null) {
                    saveProfile(entity);
                    if (callback != null) {
                        callback.onLoadFinish(true, entity);
                    }
                }
                fetchProfile(userId, callback);
            }

            @Override public void onError(Throwable error) {
                // A failed read clears the whole profile table in a background task, then reports
                // an empty database result and still tries the network.
                DbTask.create(new AsyAction() {
                    @Override
                    public Object run() {
                        ((UserProfileDao) profileStore.value).deleteAll();
                        return null;
                    }
                }).start();
                if (callback != null) {
                    callback.onLoadFinish(true, null);
                }
                fetchProfile(userId, callback);
            }
        };
        task.start();
    }

    public final void fetchProfile(final String userId, final ILoadProfileCallback callback) {
        HttpClient2 client = HttpClient2.with(AppGlobals.getContext());
        // The connect timeout is 15000 ms, and the URL carries the common query parameters.
        ByteArrayRequest.Builder builder = new ByteArrayRequest.Builder(client).setConnectTimeout(15000)
                .setUrl(CommonParamsFacade.addCommonParams(ApiUrls.userInfoUrl));
        // The body names both the requested user and the viewer's own account.
        builder.content = buildRequestBody(userId, AccountManager.getInstance().getAccountId());

        builder.build().enqueueWithCache(new BodyResponseCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                UserProfileEntity entity = parseProfile((String) data);
                if (entity != null) {
                    saveProfile(entity);
                    // save returns an unstarted task, so start is needed here for the row to be
                    // written.
                    profileStore.save(entity).start();
                    if (callback != null) {
                        callback.onLoadFinish(false, entity);
                    }
                } else {
                    // A body that cannot be parsed is handled the same way as a network failure.
                    onFail(new Exception("data is null"));
                }
            }

            @Override
            public void onFail(Exception e) {
                if (profileLiveData != null) {
                    // Sets null directly, bypassing saveProfile's null check;
                    // AccountProfileManager's observer ignores null.
                    profileLiveData.setValue((UserProfileEntity) null);
                }
                if (callback != null) {
                    callback.onLoadFinish(false, null);
                }
            }
        });
    }

    static UserProfileEntity parseProfile(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            // Only the "data" object is mapped; a missing object or malformed JSON gives null.
            JSONObject dataObj = object.optJSONObject("data");
            if (dataObj != null) {
                return JsonUtils.fromJson(dataObj.toString(), UserProfileEntity.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] buildRequestBody(String userId, String myUserId) {
        try {
            JSONObject object = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("user_id", userId != null ? userId : "");
            // Missing ids default to an empty user id and "0" for the viewer, e.g.
            // {"data":{"user_id":"","my_user_id":"0"}}.
            dataObj.put("my_user_id", myUserId != null ? myUserId : "0");
            object.put("data", dataObj);
            return object.toString().getBytes("utf-8");
        } catch (Exception e) {}
        // Any exception while building the body yields null.
        return null;
    }

    /**
     * Pushes an edited profile to the live data, so every observer shows it at once. Storing it is
     * left to the caller (profileStore.save).
     */
    public final void updateProfile(UserProfileEntity entity) {
        saveProfile(entity);
    }

    final void saveProfile(UserProfileEntity entity) {
        if (entity != null) {
            // MutableLiveData.setValue must run on the main thread, so callers must invoke this
            // method from it.
            profileLiveData.setValue(entity);
        }
    }

    public interface ILoadProfileCallback {
        void onLoadFinish(boolean isFromDB, UserProfileEntity entity);
    }

    public interface IUploadCallBack {
        void onSuccess(RocketResponseBean rocketResponseBean, int status);
        void onFailed(Exception e);
    }
}
