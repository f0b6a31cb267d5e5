/*
 * Stand-in for the Facebook Android SDK 4.38 (facebook-core): graph API requests. Nothing goes to
 * Facebook. The "me" request answers, on the main thread, with the id and name of the account the
 * stand-in login signed in (com.facebook.login.LoginManager); a path request answers with an empty
 * "data" list. Without a valid current token both answer with a null object.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private final GraphJSONObjectCallback jsonCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback,
            GraphJSONObjectCallback jsonCallback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
        this.jsonCallback = jsonCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, callback);
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback, null);
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public final void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = answer();
                GraphResponse response = new GraphResponse(object);
                if (jsonCallback != null) {
                    jsonCallback.onCompleted(object, response);
                }
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject answer() {
        if (accessToken == null || accessToken.isExpired() || accessToken != AccessToken.getCurrentAccessToken()) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            if ("me".equals(graphPath)) {
                object.put("id", accessToken.getUserId());
                object.put("name", LoginManager.getSignedInName());
            } else {
                object.put("data", new JSONArray());
            }
        } catch (JSONException e) {
            return null;
        }
        return object;
    }
}
