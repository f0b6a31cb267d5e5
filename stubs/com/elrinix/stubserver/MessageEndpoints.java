package com.elrinix.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The alerts host: /api/v1/msg (MessageLoader.parseMessages) and /api/v1/msgCount
 * (MessageManager.UnreadCountCallback), answered from {@link StubStore}'s messages (seed.json's
 * "messages" and those posted with StubStore.postMessage, e.g. by a follow). A user's messages are
 * those sent to its user_id or to "*"; an empty user_id is not logged in (RELOGIN). A message with
 * no sender ("from") is signed OFFICIAL_NAME.
 * msg: {status:200, data:{msgs:[MessageEntity], next_time}}, newest first, PAGE at a time; next_time
 * (the oldest time on the page) asks for the older ones. Fetching the first page reads them all:
 * the unread count drops to 0, and the rows unread until then carry status 0 on every page.
 * msgCount: {status:200, data:{count}} = the messages not read yet.
 */
final class MessageEndpoints {
    static final int PAGE = 20;
    static final String OFFICIAL_NAME = "BiuBiu";

    private MessageEndpoints() {
    }

    static JSONObject answer(StubStore store, String path, Map<String, String> q) throws JSONException {
        String user = q.get("user_id") == null ? "" : q.get("user_id");
        if (user.isEmpty()) {
            return StubStore.wrap(StubStore.RELOGIN, "login required", null);
        }
        synchronized (store) {
            if (path.equals("/api/v1/msgCount")) {
                int count = 0;
                for (JSONObject m : inbox(store, user)) {
                    count += read(store, user).contains(m.optString("msgId")) ? 0 : 1;
                }
                return ok(new JSONObject().put("count", count));
            } else if (path.equals("/api/v1/msg")) {
                List<JSONObject> inbox = inbox(store, user);
                long before = q.get("next_time") == null ? 0 : Long.parseLong(q.get("next_time"));
                if (before <= 0) {
                    Set<String> unread = new HashSet<>();
                    for (JSONObject m : inbox) {
                        if (read(store, user).add(m.optString("msgId"))) {
                            unread.add(m.optString("msgId"));
                        }
                    }
                    store.unreadAtOpen.put(user, unread);
                }
                Set<String> unread = store.unreadAtOpen.get(user);
                JSONArray msgs = new JSONArray();
                long nextTime = 0;
                for (JSONObject m : inbox) {
                    if ((before <= 0 || m.optLong("time") < before) && msgs.length() < PAGE) {
                        msgs.put(entity(store, m, unread != null && unread.contains(m.optString("msgId"))));
                        nextTime = m.optLong("time");
                    }
                }
                return ok(new JSONObject().put("msgs", msgs).put("next_time", nextTime));
            }
        }
        return null;
    }

    /** The user's messages, newest first. */
    private static List<JSONObject> inbox(StubStore store, String user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : store.messages) {
            if (m.optString("to").equals(user) || m.optString("to").equals("*")) {
                list.add(m);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("time"), a.optLong("time"));
            }
        });
        return list;
    }

    private static Set<String> read(StubStore store, String user) {
        Set<String> read = store.readMessages.get(user);
        if (read == null) {
            store.readMessages.put(user, read = new HashSet<>());
        }
        return read;
    }

    /**
     * A MessageEntity: msgId, start_time (ms, as text), type, url, status, content (JSON text
     * {user:[{user_id, name}], text} that MessageListAdapter reads), sendUserInfo {userId, name,
     * avatar_url} and articleInfo {itemId, articleImg} when the message names a video.
     */
    private static JSONObject entity(StubStore store, JSONObject m, boolean unread) throws JSONException {
        JSONObject res = new JSONObject().put("msgId", m.optString("msgId"))
                .put("start_time", String.valueOf(m.optLong("time"))).put("type", m.optInt("type"))
                .put("url", m.optString("url")).put("status", unread ? 0 : 1);
        JSONObject content = new JSONObject().put("text", m.optString("text"));
        if (!m.optString("from").isEmpty()) {
            JSONObject u = store.author(new JSONObject().put("authorId", m.optString("from")));
            content.put("user", new JSONArray().put(new JSONObject().put("user_id", u.optString("id"))
                    .put("name", u.optString("name"))));
            res.put("sendUserInfo", new JSONObject().put("userId", u.optString("id")).put("name", u.optString("name"))
                    .put("avatar_url", u.optString("avatarUrl")));
        } else {
            // A message with no sender comes from the app's team, which has no profile to open.
            content.put("user", new JSONArray().put(new JSONObject().put("user_id", "").put("name", OFFICIAL_NAME)));
        }
        res.put("content", content.toString());
        JSONObject v = m.optString("itemId").isEmpty() ? null : store.video(m.optString("itemId"));
        if (v != null) {
            res.put("articleInfo", new JSONObject().put("itemId", v.optString("id"))
                    .put("articleImg", new JSONArray().put(StubStore.PHOTO_BASE + "thumb/" + v.optString("vid") + ".png")));
        }
        return res;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("status", 200).put("message", "ok").put("data", data);
    }
}
