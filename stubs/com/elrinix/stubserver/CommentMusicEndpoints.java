package com.elrinix.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The posting host's comments and the legacy music library, answered from {@link StubStore}'s
 * comments (per item, newest first; seed.json's "comments") and musics (seed.json's "musics").
 * comment/query (CommentQueryRequest): query_idx is the offset of the page, PAGE at a time;
 * {status, data:{data:{total, total_approved, last_idx, comments:[CommentEntity], hot_comments}}},
 * last_idx is the next page's offset, -1 after the last page.
 * comment/add (CommentAddRequest): the body {user_id, user_name, user_image, message} of the
 * signed-in user (user_id and the Base64 service_ticket of the common parameters, against the
 * ticket AccountEndpoints keeps on the user) goes first in the item's list and raises its commentCount; data {comment_id, created_at};
 * a user who is not signed in gets RELOGIN.
 * audioList (MusicListFetcher): start (1-based) and num pick the page; {status, data:[MaterialEntity]}
 * with the fields as SelectMusicActivity reads them (thumbUrl the title, coverPath the artist,
 * materialPath the cover, materialName the audio's URL, type the seconds); /audio/{id}.m4a is the audio.
 */
public final class CommentMusicEndpoints {
    static final int PAGE = 10;
    static final String MUSIC_BASE = "https://music-api.example/audio/";

    private CommentMusicEndpoints() {
    }

    static boolean handles(String service, String path) {
        return service.equals("posting.example") && path.startsWith("/api/v2/comment/")
                || service.equals("music-api.example");
    }

    static Object answer(StubStore store, String service, StubServer.Request r) throws JSONException {
        synchronized (store) {
            if (service.equals("music-api.example")) {
                return r.path.equals("/api/v1/audioList") ? audioList(store, r)
                        : r.path.startsWith("/audio/") ? audio(store, r.path.substring(7).replaceFirst("\\.m4a$", "")) : null;
            } else if (r.path.equals("/api/v2/comment/query")) {
                return query(store, r.params.get("item_id"), parseInt(r.params.get("query_idx"), 0));
            } else if (r.path.equals("/api/v2/comment/add")) {
                return add(store, r);
            }
        }
        return null;
    }

    /** Adds a comment in seed form: {itemId, userId, message, time (ms), like}; newest first by time. */
    public static void putComment(StubStore store, JSONObject comment) throws JSONException {
        synchronized (store) {
            List<JSONObject> list = store.comments.get(comment.getString("itemId"));
            if (list == null) {
                store.comments.put(comment.getString("itemId"), list = new ArrayList<>());
            }
            int at = 0;
            while (at < list.size() && list.get(at).optLong("time") >= comment.optLong("time")) {
                at++;
            }
            JSONObject c = new JSONObject(comment.toString());
            if (!c.has("id")) {
                c.put("id", "cm-" + c.getString("itemId") + "-" + (list.size() + 1));
            }
            list.add(at, c);
        }
    }

    /** Adds a music in seed form: {id, name, artist, duration (s)}; the library keeps seed order. */
    public static void putMusic(StubStore store, JSONObject music) throws JSONException {
        synchronized (store) {
            store.musics.add(new JSONObject(music.toString()));
        }
    }

    /** Empties the music library. */
    public static void clearMusics(StubStore store) {
        synchronized (store) {
            store.musics.clear();
        }
    }

    /** The item's comments in seed form, newest first. */
    public static List<JSONObject> comments(StubStore store, String itemId) throws JSONException {
        synchronized (store) {
            List<JSONObject> copy = new ArrayList<>();
            for (JSONObject c : store.comments.containsKey(itemId) ? store.comments.get(itemId) : new ArrayList<JSONObject>()) {
                copy.add(new JSONObject(c.toString()));
            }
            return copy;
        }
    }

    static void seed(StubStore store, JSONObject seed) throws JSONException {
        JSONArray cs = seed.optJSONArray("comments");
        for (int i = 0; cs != null && i < cs.length(); i++) {
            putComment(store, cs.getJSONObject(i));
        }
        JSONArray ms = seed.optJSONArray("musics");
        for (int i = 0; ms != null && i < ms.length(); i++) {
            putMusic(store, ms.getJSONObject(i));
        }
    }

    private static JSONObject query(StubStore store, String itemId, int from) throws JSONException {
        List<JSONObject> list = store.comments.get(itemId);
        JSONArray page = new JSONArray();
        int total = list == null ? 0 : list.size();
        for (int i = Math.max(from, 0); i < total && page.length() < PAGE; i++) {
            page.put(entity(store, list.get(i), i));
        }
        int next = Math.max(from, 0) + page.length();
        JSONObject data = new JSONObject().put("total", total).put("total_approved", total)
                .put("last_idx", next < total ? next : -1).put("comments", page).put("hot_comments", new JSONArray());
        return StubStore.wrap(StubStore.OK, "ok", new JSONObject().put("data", data));
    }

    private static JSONObject add(StubStore store, StubServer.Request r) throws JSONException {
        String userId = r.params.get("user_id");
        JSONObject user = userId == null ? null : store.user(userId);
        String ticket = decode(r.params.get("service_ticket"));
        if (user == null || ticket == null || ticket.isEmpty() || !ticket.equals(user.optString("ticket"))) {
            return StubStore.wrap(StubStore.RELOGIN, "login required", null);
        }
        String body = r.body().trim();
        JSONObject posted = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        String itemId = r.params.get("item_id");
        if (store.video(itemId) == null || posted.optString("message").trim().isEmpty()) {
            return StubStore.wrap(400001, "no such item or empty message", null);
        }
        long now = System.currentTimeMillis();
        JSONObject c = new JSONObject().put("itemId", itemId).put("userId", userId)
                .put("userName", posted.optString("user_name", user.optString("name")))
                .put("userImage", posted.optString("user_image")).put("message", posted.optString("message"))
                .put("commentRefId", r.params.get("comment_ref_id")).put("time", now);
        putComment(store, c);
        store.increment(itemId, "commentCount");
        return StubStore.wrap(StubStore.OK, "ok", new JSONObject()
                .put("comment_id", store.comments.get(itemId).get(0).getString("id")).put("created_at", now));
    }

    /** A CommentEntity: the poster's name and picture are the ones stored with the comment, else the user's. */
    private static JSONObject entity(StubStore store, JSONObject c, int pos) throws JSONException {
        JSONObject user = store.user(c.optString("userId"));
        String name = c.optString("userName", user == null ? "" : user.optString("name"));
        String image = c.optString("userImage");
        if (image.isEmpty()) {
            image = user != null && !user.optString("avatarUrl").isEmpty() ? user.optString("avatarUrl")
                    : StubStore.PHOTO_BASE + "avatar/" + c.optString("userId") + ".png";
        }
        return new JSONObject().put("comment_id", c.getString("id")).put("item_id", c.getString("itemId"))
                .put("comment_ref_id", c.optString("commentRefId")).put("user_id", c.optString("userId"))
                .put("user_name", name).put("user_image", image).put("message", c.optString("message"))
                .put("create_time", c.optLong("time")).put("like", c.optInt("like")).put("unlike", 0)
                .put("reply_count", 0).put("pos", pos);
    }

    private static JSONObject audioList(StubStore store, StubServer.Request r) throws JSONException {
        int start = Math.max(parseInt(r.params.get("start"), 1), 1);
        int num = parseInt(r.params.get("num"), 15);
        JSONArray page = new JSONArray();
        for (int i = start - 1; i < store.musics.size() && page.length() < num; i++) {
            JSONObject m = store.musics.get(i);
            page.put(new JSONObject().put("materialId", m.getString("id")).put("thumbUrl", m.optString("name"))
                    .put("coverPath", m.optString("artist")).put("type", m.optInt("duration"))
                    .put("materialPath", StubStore.PHOTO_BASE + "music/" + m.getString("id") + ".png")
                    .put("materialName", MUSIC_BASE + m.getString("id") + ".m4a").put("fileSize", m.optLong("updated")));
        }
        return StubStore.wrap(StubStore.OK, "ok", page);
    }

    /** The audio of a music in the library (bytes made from its id), or null. */
    private static byte[] audio(StubStore store, String id) {
        for (JSONObject m : store.musics) {
            if (m.optString("id").equals(id)) {
                return ("stub audio " + id).getBytes(StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The common parameters carry the ticket Base64-encoded. */
    private static String decode(String ticket) {
        try {
            return ticket == null ? null : new String(Base64.getDecoder().decode(ticket), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
