package com.elrinix.stubserver;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account, profile and follow endpoints of the server stand-in (see StubServer):
 * auth host: /api/v1/login, /api/v1/logout, /api/v1/verifyServiceTicket, /media/getUserInfo,
 * /media/updateUserInfo; social host: /api/v1/rockets/follow, unfollow, fanList, followingList;
 * profiles host: /api/rocket/myVideos; pictures host: /upload (raw image body) and /img/{id}.jpg.
 * State lives on the StubStore's user objects: "ticket" (the service ticket of the last login),
 * "provider" (login type and third-party id), "following" (ids), "name", "avatarUrl".
 * A login reads the body the way the account server does: Base64 of the security guard's
 * static-data cipher (key id in the first two bytes, XOR key stream of the key id and the app's
 * auth code) over {login_params, login_type}. The provider token is checked with the provider
 * stand-in that issued it, which also names a new account.
 */
final class AccountEndpoints {
    /** Nickname taken by another user (EditProfileActivity tells it apart). */
    static final int DUPLICATE_NAME = 400203;
    static final int BAD_REQUEST = 400001;
    /** The auth code of the app's security image (WsgConfig.sceneId). */
    private static final String AUTH_CODE = "1dc6";
    private static final String IMAGE_BASE = "http://pictures.example/img/";

    /** Uploaded images by id (the MD5 of their bytes), so the same bytes keep their URL. */
    private static final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private AccountEndpoints() {
    }

    static boolean handles(String service, String p) {
        String rockets = "/api/v1/rockets/";
        return service.equals("auth.example") && (p.startsWith("/api/v1/") || p.startsWith("/media/"))
                || service.equals("social.example") && (p.equals(rockets + "follow") || p.equals(rockets + "unfollow")
                        || p.equals(rockets + "fanList") || p.equals(rockets + "followingList"))
                || service.equals("profiles.example") && p.equals("/api/rocket/myVideos")
                || service.equals("pictures.example") && (p.equals("/upload") || p.startsWith("/img/"));
    }

    /** The answer for one of these endpoints; null (404) for an unknown one or an image never uploaded. */
    static Object answer(StubStore store, String service, StubServer.Request r) throws Exception {
        String p = r.path;
        Map<String, String> q = r.params;
        if (service.equals("auth.example")) {
            if (p.equals("/api/v1/login")) {
                return login(store, new JSONObject(r.body()));
            } else if (p.equals("/api/v1/logout")) {
                JSONObject data = new JSONObject(r.body()).optJSONObject("data");
                return logout(store, data == null ? new JSONObject() : data);
            } else if (p.equals("/api/v1/verifyServiceTicket")) {
                return verify(store, new JSONObject(r.body()).optJSONObject("data"));
            } else if (p.equals("/media/getUserInfo")) {
                JSONObject data = new JSONObject(r.body()).getJSONObject("data");
                return userInfo(store, data.optString("user_id"), data.optString("my_user_id"));
            } else if (p.equals("/media/updateUserInfo")) {
                return updateUserInfo(store, new JSONObject(r.body()).getJSONObject("data"));
            }
        } else if (service.equals("social.example")) {
            String rockets = "/api/v1/rockets/";
            if (p.equals(rockets + "follow") || p.equals(rockets + "unfollow")) {
                return follow(store, q.get("user_id"), decodeTicket(q.get("service_ticket")), q.get("itemId"),
                        p.endsWith("/follow"));
            } else if (p.equals(rockets + "fanList") || p.equals(rockets + "followingList")) {
                return followList(store, p.endsWith("fanList"), q.get("itemId"), q.get("user_id"), q.get("method"),
                        q.get("cursor"), q.get("size"));
            }
        } else if (service.equals("profiles.example") && p.equals("/api/rocket/myVideos")) {
            int size = q.get("size") == null ? 12 : Integer.parseInt(q.get("size"));
            return store.feedPage("author", q.get("query_user_id"), q.get("method"), q.get("cursor"), size, null);
        } else if (service.equals("pictures.example")) {
            if (p.equals("/upload")) {
                return upload(r.bytes);
            } else if (p.endsWith(".jpg")) {
                return images.get(p.substring(5, p.length() - 4));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- login, logout, ticket

    private static JSONObject login(StubStore store, JSONObject body) throws Exception {
        JSONObject req;
        try {
            req = new JSONObject(new String(decrypt(Base64.getDecoder().decode(body.getString("data"))),
                    StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return StubStore.wrap(BAD_REQUEST, "bad login body", new JSONObject());
        }
        String type = req.optString("login_type");
        JSONObject params = new JSONObject(req.optString("login_params", "{}"));
        String token = params.optString("token");
        String name = providerName(type, token);
        if (name == null) {
            return StubStore.wrap(BAD_REQUEST, "third-party token not valid", new JSONObject());
        }
        String provider = type + ":" + params.optString("third_party_uid", token);
        synchronized (store) {
            JSONObject user = null;
            for (JSONObject u : store.users()) {
                if (provider.equals(u.optString("provider"))) {
                    user = u;
                }
            }
            boolean first = user == null;
            if (first) {
                String id = "u" + (200 + store.users().size());
                user = new JSONObject().put("id", id).put("name", name).put("provider", provider);
                store.putUser(user);
                user = store.user(id);
            }
            String ticket = "st-" + UUID.randomUUID();
            user.put("ticket", ticket);
            return StubStore.wrap(StubStore.OK, "ok", new JSONObject().put("user_id", user.getString("id"))
                    .put("nickname", user.optString("name")).put("service_ticket", ticket)
                    .put("avatar_url", avatar(user)).put("first_login", first ? "1" : "0"));
        }
    }

    /** The name the provider stand-in gives the account of this token, or null when it didn't issue it. */
    private static String providerName(String loginType, String token) {
        if ("0".equals(loginType)) {
            AccessToken current = AccessToken.getCurrentAccessToken();
            return current != null && current.getToken().equals(token) ? LoginManager.getSignedInName() : null;
        } else if ("1".equals(loginType)) {
            return Auth.getNameForIdToken(token);
        }
        return null;
    }

    /** The security guard stand-in's static-data cipher is its own inverse. */
    private static byte[] decrypt(byte[] in) throws Exception {
        String keyId = String.valueOf((short) (((in[0] & 0xff) << 8) | (in[1] & 0xff)));
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] out = new byte[in.length - 2];
        byte[] block = null;
        for (int i = 0; i < out.length; i++) {
            if (i % 32 == 0) {
                block = digest.digest((keyId + ":" + AUTH_CODE + ":" + (i / 32)).getBytes(StandardCharsets.UTF_8));
            }
            out[i] = (byte) (in[i + 2] ^ block[i % 32]);
        }
        return out;
    }

    /** A ticket sent Base64-encoded (the ticket check and the common URL parameters), or null. */
    private static String decodeTicket(String encoded) {
        try {
            return encoded == null ? null : new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The user whose current ticket this is, or null. */
    private static JSONObject signedIn(StubStore store, String userId, String ticket) {
        JSONObject user = userId == null ? null : store.user(userId);
        return user != null && ticket != null && !ticket.isEmpty() && ticket.equals(user.optString("ticket")) ? user : null;
    }

    private static JSONObject logout(StubStore store, JSONObject data) {
        synchronized (store) {
            JSONObject user = signedIn(store, data.optString("user_id"), data.optString("service_ticket"));
            if (user == null) {
                return StubStore.wrap(StubStore.RELOGIN, "not logged in", new JSONObject());
            }
            user.remove("ticket");
            return StubStore.wrap(StubStore.OK, "ok", new JSONObject());
        }
    }

    /** The ticket comes Base64-encoded; data {is_valid: 1|0}. */
    private static JSONObject verify(StubStore store, JSONObject data) throws JSONException {
        if (data == null) {
            return StubStore.wrap(BAD_REQUEST, "no ticket", null);
        }
        String ticket = decodeTicket(data.optString("service_ticket"));
        synchronized (store) {
            boolean valid = signedIn(store, data.optString("user_id"), ticket) != null;
            return StubStore.wrap(StubStore.OK, "ok", new JSONObject().put("is_valid", valid ? 1 : 0));
        }
    }

    // ---------------------------------------------------------------- profile

    private static String avatar(JSONObject user) {
        String url = user.optString("avatarUrl");
        return url.isEmpty() ? StubStore.PHOTO_BASE + "avatar/" + user.optString("id") + ".png" : url;
    }

    private static JSONArray following(JSONObject user) throws JSONException {
        JSONArray list = user.optJSONArray("following");
        if (list == null) {
            user.put("following", list = new JSONArray());
        }
        return list;
    }

    private static boolean follows(JSONObject user, String id) {
        JSONArray list = user == null ? null : user.optJSONArray("following");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> followers(StubStore store, String id) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : store.users()) {
            if (follows(u, id)) {
                list.add(u);
            }
        }
        return list;
    }

    /** UserProfileEntity: counts from the user's follows and undeleted videos; followed as seen by myUserId. */
    private static JSONObject userInfo(StubStore store, String userId, String myUserId) throws JSONException {
        synchronized (store) {
            JSONObject user = store.user(userId);
            if (user == null) {
                return StubStore.wrap(StubStore.NOT_FOUND, "user not found", null);
            }
            long views = 0;
            long likes = 0;
            long biumoji = 0;
            int excellent = 0;
            for (JSONObject v : store.videos()) {
                if (v.optString("authorId").equals(userId) && !v.optBoolean("deleted")) {
                    JSONObject interact = store.card(v).getJSONObject("interact");
                    views += interact.optLong("playCount");
                    likes += interact.optLong("likeCount");
                    biumoji += interact.getJSONObject("voteCount").getJSONObject("voteInfo").optLong("totalCount");
                    excellent += v.optInt("op_excellent") == 1 ? 1 : 0;
                }
            }
            JSONObject data = new JSONObject().put("user_id", userId).put("nickname", user.optString("name"))
                    .put("avatar_url", avatar(user)).put("introduction", user.optString("introduction"))
                    .put("followers", followers(store, userId).size()).put("following", following(user).length())
                    .put("like_count", likes).put("view_count", views).put("biumoji_count", biumoji)
                    .put("op_excellent_count", excellent).put("followed", follows(store.user(myUserId), userId));
            return StubStore.wrap(StubStore.OK, "ok", data);
        }
    }

    /** {user_id, service_ticket, avatar_url, nickname?}; a nickname another user has is DUPLICATE_NAME. */
    private static JSONObject updateUserInfo(StubStore store, JSONObject data) throws JSONException {
        synchronized (store) {
            JSONObject user = signedIn(store, data.optString("user_id"), data.optString("service_ticket"));
            if (user == null) {
                return StubStore.wrap(StubStore.RELOGIN, "not logged in", null);
            }
            String nickname = data.optString("nickname").trim();
            if (!nickname.isEmpty()) {
                for (JSONObject u : store.users()) {
                    if (u != user && u.optString("name").equalsIgnoreCase(nickname)) {
                        return StubStore.wrap(DUPLICATE_NAME, "nickname already taken", null);
                    }
                }
                user.put("name", nickname);
            }
            if (!data.optString("avatar_url").isEmpty()) {
                user.put("avatarUrl", data.optString("avatar_url"));
            }
            return StubStore.wrap(StubStore.OK, "ok", new JSONObject().put("user_id", user.getString("id"))
                    .put("nickname", user.optString("name")).put("avatar_url", avatar(user)));
        }
    }

    // ---------------------------------------------------------------- follow

    private static JSONObject follow(StubStore store, String userId, String ticket, String targetId, boolean follow)
            throws JSONException {
        synchronized (store) {
            JSONObject user = signedIn(store, userId, ticket);
            if (user == null) {
                return StubStore.wrap(StubStore.RELOGIN, "not logged in", null);
            } else if (targetId == null || store.user(targetId) == null || targetId.equals(userId)) {
                return StubStore.wrap(StubStore.NOT_FOUND, "no such user to follow", null);
            }
            JSONArray list = following(user);
            for (int i = list.length() - 1; i >= 0; i--) {
                if (list.optString(i).equals(targetId)) {
                    list.remove(i);
                }
            }
            if (follow) {
                list.put(targetId);
                store.postMessage(new JSONObject().put("to", targetId).put("type", 2).put("from", userId).put("text", "started following you"));
            }
            return StubStore.wrap(StubStore.OK, "ok", new JSONObject().put("followed", follow ? 1 : 0));
        }
    }

    /**
     * ResponseData: data [ResponseBean]; the cursor of a row is its user id, "next" gives the rows
     * after the cursor, anything else the first page. followed ("1"/"0") is as seen by viewerId.
     */
    private static JSONObject followList(StubStore store, boolean fans, String userId, String viewerId, String method,
                                         String cursor, String sizeParam) throws JSONException {
        int size = sizeParam == null || sizeParam.isEmpty() ? 15 : Integer.parseInt(sizeParam);
        synchronized (store) {
            JSONObject user = userId == null ? null : store.user(userId);
            if (user == null) {
                return StubStore.wrap(StubStore.NOT_FOUND, "user not found", null);
            }
            List<JSONObject> rows = new ArrayList<>();
            if (fans) {
                rows = followers(store, userId);
            } else {
                JSONArray ids = following(user);
                for (int i = 0; i < ids.length(); i++) {
                    if (store.user(ids.optString(i)) != null) {
                        rows.add(store.user(ids.optString(i)));
                    }
                }
            }
            int start = 0;
            for (int i = 0; "next".equals(method) && cursor != null && i < rows.size(); i++) {
                if (rows.get(i).optString("id").equals(cursor)) {
                    start = i + 1;
                }
            }
            JSONObject viewer = viewerId == null ? null : store.user(viewerId);
            JSONArray data = new JSONArray();
            for (int i = start; i < rows.size() && data.length() < size; i++) {
                JSONObject u = rows.get(i);
                String id = u.optString("id");
                data.put(new JSONObject().put("user_id", id).put("nickname", u.optString("name"))
                        .put("avatar_url", avatar(u)).put("followed", follows(viewer, id) ? "1" : "0")
                        .put("cursor", id).put("ts", 0).put("followerCount", followers(store, id).size())
                        .put("followingCount", following(u).length()));
            }
            return StubStore.wrap(StubStore.OK, "ok", data);
        }
    }

    // ---------------------------------------------------------------- images

    /** UploadImageBean: {code 0, data {src, id, ...}}; the image is then served from src. */
    private static JSONObject upload(byte[] bytes) throws Exception {
        if (bytes.length == 0) {
            return new JSONObject().put("code", 1).put("message", "empty image");
        }
        StringBuilder id = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            id.append(String.format("%02x", b));
        }
        images.put(id.toString(), bytes);
        String src = IMAGE_BASE + id + ".jpg";
        return new JSONObject().put("code", 0).put("message", "ok").put("data", new JSONObject().put("id", id.toString())
                .put("src", src).put("thumb_url", src));
    }
}
