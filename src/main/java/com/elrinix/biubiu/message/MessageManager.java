package com.elrinix.biubiu.message;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.log.Logger;
import com.elrinix.xlib.network.http.callback.BodyResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds the parameters of the message requests and tells the registered observers how many
 * messages are unread.
 */
public final class MessageManager {

    /**
     * Home registers itself on resume and removes itself on pause; copy-on-write lets an observer
     * remove itself while being notified.
     */
    public final List<IMsgDataChangeObserver> observers = new CopyOnWriteArrayList<>();

    private MessageManager() {
    }

    public interface IMsgDataChangeObserver {
        void msgUnReadRefresh(int unReadMsg);
    }

    public static final class InstanceHolder {
        private static final MessageManager INSTANCE = new MessageManager();

        public static MessageManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * The current user and its service ticket, both empty when nobody is logged in. With loadMore
     * the next_time saved from the last page ("msgbox_next_query_time") is added, so the server
     * returns the page after it.
     */
    public static Map<String, String> buildRequestParams(boolean loadMore) {
        Map<String, String> params = new HashMap<>();
        AccountManager accountManager = AccountManager.getInstance();
        String accountId = accountManager.getAccountId();
        String ticket = accountManager.getServerTicket();
        params.put("user_id", accountId != null ? accountId : "");
        params.put("service_ticket", ticket != null ? ticket : "");
        if (loadMore) {
            long nextTime = SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext())
                    .getLong("msgbox_next_query_time", 0L);
            if (nextTime > 0) {
                params.put("next_time", String.valueOf(nextTime));
            }
        }
        return params;
    }

    final void notifyUnreadCount(int count) {
        for (IMsgDataChangeObserver observer : observers) {
            observer.msgUnReadRefresh(count);
        }
    }

    /**
     * Reads the unread count from a msgCount response ({"status":200,"data":{"count":N}}) and
     * passes it to the observers. Any other status or a body that is not JSON changes nothing.
     */
    public static final class UnreadCountCallback extends BodyResponseCallback {
        final MessageManager manager;

        public UnreadCountCallback(MessageManager manager) {
            this.manager = manager;
        }

        @Override
        public final void onSuccess(Object obj, int code) {
            String body = (String) obj;
            if (StringUtil.isEmpty(body)) {
                return;
            }
            Logger.debug("msgCount", body);
            try {
                JSONObject root = new JSONObject(body);
                if (root.optInt("status") == 200) {
                    JSONObject data = root.optJSONObject("data");
                    manager.notifyUnreadCount(data != null ? data.optInt("count") : 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onFail(Exception exc) {
            if (exc != null) {
                exc.printStackTrace();
            }
        }
    }
}
