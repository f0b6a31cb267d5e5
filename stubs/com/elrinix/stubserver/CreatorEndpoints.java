package com.elrinix.stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The creator host's /api/v1/battle and the files host's /api/v1/upload/token and
 * /api/v1/upload/start, answered from {@link StubStore}'s state in the shapes the client reads:
 * battle?action=search (ChallengeResponseBean: challenges whose title holds the key, as 621 cards
 * with their clip count), a POST to battle with item_type 621 (CreateRequest: a challenge of that
 * title, made if there is none yet; ChallengeCreateResponseBean) or 622 (UgcPostRequest: the post
 * of an uploaded vid; UgcPostResponseBean with the new video's card). upload/token gives a signed-in
 * user (queryId) a token (TokenRequest.Response, status 200); upload/start takes one multipart
 * part "file" of a file (UploadVideo.Response): a token the server didn't give that user is 403,
 * a part whose size or MD5 ("sign") doesn't match is 400, and once parts 1..totalPart are in, the
 * file is stored and allStatus 200 names its videoId. A posted video is a stored video like the
 * seed's (author user_id, challenge by title, topics and rebiu source from related_item_id,
 * "file" the uploaded bytes), so it heads the feed pages and its author's profile.
 */
final class CreatorEndpoints {
    static final int UPLOAD_OK = 200;
    static final int UPLOAD_BAD_PART = 400;
    static final int UPLOAD_BAD_TOKEN = 403;
    /** Results per battle search page. */
    private static final int SEARCH_PAGE = 10;

    private CreatorEndpoints() {
    }

    static boolean handles(String service, String path) {
        return service.equals("creator.example") && path.equals("/api/v1/battle")
                || service.equals("files.example") && path.startsWith("/api/v1/upload/");
    }

    static Object answer(StubStore store, String service, StubServer.Request r) throws Exception {
        Map<String, String> q = r.params;
        synchronized (store) {
            if (r.path.equals("/api/v1/upload/token")) {
                return token(store, q.get("queryId"));
            } else if (r.path.equals("/api/v1/upload/start")) {
                return part(store, q, r.bytes);
            } else if ("search".equals(q.get("action"))) {
                return search(store, q.get("key"), parseInt(q.get("page"), 1));
            } else if (!"POST".equals(r.method)) {
                return null;
            }
            if (store.user(q.get("user_id")) == null) {
                return StubStore.wrap(StubStore.RELOGIN, "login required", null);
            }
            JSONObject body = new JSONObject(r.body());
            int itemType = body.optInt("item_type");
            if (itemType == 621) {
                return create(store, body);
            } else if (itemType == 622) {
                return post(store, q.get("user_id"), body);
            }
            return StubStore.wrap(400001, "bad item_type", null);
        }
    }

    // ---------------------------------------------------------------- battle

    private static JSONObject search(StubStore store, String key, int page) throws JSONException {
        String k = key == null ? "" : key.trim().toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : store.challenges()) {
            if (!k.isEmpty() && c.optString("title").toLowerCase().contains(k)) {
                found.add(c);
            }
        }
        JSONArray items = new JSONArray();
        for (int i = (Math.max(page, 1) - 1) * SEARCH_PAGE; i < found.size() && items.length() < SEARCH_PAGE; i++) {
            JSONObject c = found.get(i);
            items.put(new JSONObject().put("id", c.getString("id")).put("cursor", c.getString("id"))
                    .put("itemType", 621).put("styleType", 0).put("readyState", 1)
                    .put("title", c.optString("title")).put("content", c.optString("content"))
                    .put("challengeCount", clipCount(store, c.getString("id"))));
        }
        return StubStore.wrap(StubStore.OK, "ok", new JSONObject().put("items", items));
    }

    private static JSONObject create(StubStore store, JSONObject body) throws JSONException {
        String title = body.optString("title").trim();
        if (title.isEmpty()) {
            return StubStore.wrap(400001, "empty title", null);
        }
        JSONObject c = challengeTitled(store, title);
        if (c == null) {
            c = new JSONObject().put("id", "c" + (store.challenges().size() + 1) + "-" + Math.abs(title.hashCode() % 10000))
                    .put("title", title).put("content", body.optString("content"));
            store.putChallenge(c);
        }
        return StubStore.wrap(StubStore.OK, "ok", new JSONObject().put("id", c.getString("id"))
                .put("title", c.optString("title")).put("content", c.optString("content")));
    }

    private static JSONObject post(StubStore store, String userId, JSONObject body) throws JSONException {
        JSONObject ugc = body.optJSONObject("extra") == null ? null : body.getJSONObject("extra").optJSONObject("ugc_data");
        JSONArray videos = ugc == null ? null : ugc.optJSONArray("video");
        JSONObject clip = videos == null ? null : videos.optJSONObject(0);
        String vid = clip == null ? "" : clip.optString("vid");
        String file = store.uploads.get(vid);
        if (file == null) {
            return StubStore.wrap(400001, "no uploaded video " + vid, null);
        }
        JSONArray topicIds = new JSONArray();
        String rebiuOf = null;
        JSONArray related = body.optJSONArray("related_item_id");
        for (int i = 0; related != null && i < related.length(); i++) {
            String id = related.optString(i);
            if (store.topic(id) != null) {
                topicIds.put(id);
            } else if (store.video(id) != null) {
                rebiuOf = id;
            }
        }
        JSONObject c = challengeTitled(store, body.optString("title").trim());
        int n = store.videos().size() + 1;
        JSONObject v = new JSONObject().put("id", String.valueOf(2000 + n)).put("vid", vid)
                .put("title", body.optString("title")).put("content", body.optString("content"))
                .put("caption", ugc.optString("caption_style")).put("authorId", userId)
                .put("publishTime", System.currentTimeMillis()).put("topicIds", topicIds)
                .put("quality", true).put("file", file).put("duration", clip.optString("duration"));
        if (c != null) {
            v.put("challengeId", c.getString("id"));
        }
        if (rebiuOf != null) {
            v.put("rebiuOf", rebiuOf);
        }
        store.putVideo(v);
        return StubStore.wrap(StubStore.OK, "ok", new JSONObject().put("items",
                new JSONArray().put(store.card(store.videos().get(0)))));
    }

    private static JSONObject challengeTitled(StubStore store, String title) {
        for (JSONObject c : store.challenges()) {
            if (c.optString("title").equalsIgnoreCase(title)) {
                return c;
            }
        }
        return null;
    }

    private static int clipCount(StubStore store, String challengeId) {
        int n = 0;
        for (JSONObject v : store.videos()) {
            n += !v.optBoolean("deleted") && v.optString("challengeId").equals(challengeId) ? 1 : 0;
        }
        return n;
    }

    // ---------------------------------------------------------------- upload

    private static JSONObject token(StubStore store, String userId) throws JSONException {
        if (userId == null || store.user(userId) == null) {
            return new JSONObject().put("status", UPLOAD_BAD_TOKEN).put("msg", "unknown user");
        }
        String token = "up-" + userId + "-" + (store.uploadTokens.size() + 1);
        store.uploadTokens.put(token, userId);
        return new JSONObject().put("status", UPLOAD_OK).put("msg", "ok")
                .put("data", new JSONObject().put("token", token));
    }

    private static JSONObject part(StubStore store, Map<String, String> q, byte[] body) throws Exception {
        String userId = q.get("queryId");
        String token = q.get("token");
        if (token == null || userId == null || !userId.equals(store.uploadTokens.get(token))) {
            return uploadAnswer(UPLOAD_BAD_TOKEN, "token invalid", 0, null);
        }
        byte[] data = filePart(body);
        int number = parseInt(q.get("partNumber"), 0);
        int total = parseInt(q.get("totalPart"), 0);
        if (data == null || number < 1 || number > total || data.length != parseInt(q.get("partSize"), -1)
                || !md5(data).equals(q.get("sign"))) {
            return uploadAnswer(UPLOAD_BAD_PART, "bad part", 0, null);
        }
        String key = token + "/" + q.get("fileName") + "/" + total;
        Map<Integer, byte[]> parts = store.uploadParts.get(key);
        if (parts == null) {
            parts = new TreeMap<>();
            store.uploadParts.put(key, parts);
        }
        parts.put(number, data);
        if (parts.size() < total) {
            return uploadAnswer(UPLOAD_OK, "part stored", 0, null);
        }
        store.uploadParts.remove(key);
        File dir = Files.createTempDirectory("stub-uploads").toFile();
        dir.deleteOnExit();
        File file = new File(dir, q.get("fileName"));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            for (byte[] p : parts.values()) {
                out.write(p);
            }
        }
        file.deleteOnExit();
        String videoId = "uv" + (store.uploads.size() + 1) + "-" + userId;
        store.uploads.put(videoId, file.getPath());
        return uploadAnswer(UPLOAD_OK, "complete", UPLOAD_OK, videoId);
    }

    private static JSONObject uploadAnswer(int status, String msg, int allStatus, String videoId) throws JSONException {
        JSONObject res = new JSONObject().put("status", status).put("msg", msg).put("allStatus", allStatus);
        return videoId == null ? res : res.put("videoId", videoId);
    }

    /** The content of the multipart/form-data part named "file", or null. */
    static byte[] filePart(byte[] body) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int eol = s.indexOf("\r\n");
        if (!s.startsWith("--") || eol < 0) {
            return null;
        }
        String boundary = "\r\n" + s.substring(0, eol);
        for (int at = 0; (at = s.indexOf("Content-Disposition:", at)) >= 0; at++) {
            int head = s.indexOf("\r\n\r\n", at);
            if (head < 0) {
                return null;
            }
            if (s.substring(at, head).contains("name=\"file\"")) {
                int end = s.indexOf(boundary, head + 4);
                return end < 0 ? null : s.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** Upper-case hex, as Md5Util.computeFileMd5 signs a part. */
    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
