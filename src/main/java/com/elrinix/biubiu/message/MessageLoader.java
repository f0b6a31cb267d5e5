/*
 * Loads the message list into the messages LiveData in two stages: stored messages from
 * MessageDataSource first, then a network fetch whose callback replaces both the LiveData value
 * and the stored table. The network step runs after the stored load either returns or fails, and
 * only when the device was connected when the loader was built. parseMessages is shared by the
 * replace and append callbacks, which write the same package-private messages field.
 */
package com.elrinix.biubiu.message;

import android.arch.lifecycle.MutableLiveData;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.message.entity.MessageEntity;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.sigma.base.asytool.AsyDisposable;
import com.elrinix.sigma.base.asytool.AsyObserver;
import com.elrinix.sigma.base.asytool.AsyScheduler;
import com.elrinix.sigma.base.asytool.AsyTask;
import com.elrinix.xlib.json.JsonUtils;
import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageLoader {
    /**
     * Written from the constructor's observer and from both response callbacks, so it holds
     * whichever list was set last.
     */
    MutableLiveData<List<MessageEntity>> messages = new MutableLiveData<>();

    public MessageLoader() {
        // Connectivity is sampled once here; a connection that appears later does not start the
        // network fetch for this loader.
        final boolean networkAvailable = NetworkUtil.isConnected();
        AsyTask loadTask = MessageDataSource.getInstance().getAllMsgs();
        // MutableLiveData.setValue must run on the main thread, and the observer below calls it,
        // so the ui scheduler is set before start().
        loadTask.observeOn = AsyScheduler.Thread.ui;
        loadTask.observer = new AsyObserver() {
            @Override
            public final void onStart(@Nullable AsyDisposable asyDisposable) {
            }

            @Override
            public final void onError(Throwable th) {
                // A failed stored load still falls through to the network request, so the list can
                // be filled from the server alone.
                if (networkAvailable) {
                    new GetRequest.Builder(HttpClient2.with(AppGlobals.getContext())).setUrl(ApiUrls.msgUrl).addQueryParams(MessageManager.buildRequestParams(false)).build().enqueueWithCache(new ReplaceMessagesCallback(MessageLoader.this));
                }
            }

            @Override
            public final void onResult(Object result) {
                if (result != null && (result instanceof List)) {
                    List stored = (List) result;
                    // An empty stored list is not published, so observers keep the prior value
                    // (initially null) until the network result arrives.
                    if (stored.size() > 0) {
                        MessageLoader.this.messages.setValue(stored);
                    }
                }
                if (networkAvailable) {
                    new GetRequest.Builder(HttpClient2.with(AppGlobals.getContext())).setUrl(ApiUrls.msgUrl).addQueryParams(MessageManager.buildRequestParams(false)).build().enqueueWithCache(new ReplaceMessagesCallback(MessageLoader.this));
                }
            }

            @Override
            public final void onCancel() {
            }
        };
        loadTask.start();
    }

    static List<MessageEntity> parseMessages(String body) {
        List<MessageEntity> parsed = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(body);
            // Any status other than 200 skips parsing and yields an empty list rather than null;
            // null comes only from a JSONException.
            if (root.optInt("status") == 200) {
                JSONObject data = root.optJSONObject("data");
                JSONArray msgs = data.optJSONArray("msgs");
                long nextTime = data.optLong("next_time");
                // A positive next_time is saved synchronously with commit(); zero or a missing
                // field leaves the stored value unchanged.
                if (nextTime > 0) {
                    Logger.debug("jdoe>time", Long.valueOf(nextTime));
                    SharedPreferences.Editor editor = SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).preferences.edit();
                    editor.putLong("msgbox_next_query_time", nextTime);
                    editor.commit();
                }
                if (msgs != null && msgs.length() > 0) {
                    for (int i = 0; i < msgs.length(); i++) {
                        JSONObject item = (JSONObject) msgs.get(i);
                        MessageEntity messageEntity = JsonUtils.fromJson(item.toString(), MessageEntity.class);
                        // The nested objects are re-serialized into the string fields, which Room
                        // persists; the matching object fields of MessageEntity are @Ignore.
                        JSONObject sendUserInfo = item.optJSONObject("sendUserInfo");
                        if (sendUserInfo != null) {
                            messageEntity.setSendUserInfoStr(sendUserInfo.toString());
                        }
                        JSONObject articleInfo = item.optJSONObject("articleInfo");
                        if (articleInfo != null) {
                            messageEntity.setArticleInfoStr(articleInfo.toString());
                        }
                        parsed.add(messageEntity);
                    }
                }
            }
            return parsed;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
