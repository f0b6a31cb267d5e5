package com.elrinix.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of the server stand-in (see StubServer): the seed file seed.json (users, challenges, topics,
 * videos, CMS keys) plus what clients post (votes, plays, shares, likes, deletes). Every answer is
 * built from this state in the JSON shapes the app's beans read (CardBean, InteractBean,
 * CaptionThisBean, TrendingTopicBean, VideoSourceUrlBean, CmsQuery's res_list).
 * A video is the seed object itself, kept up to date: "counts" (InteractBean's counts), "votes"
 * (option id to count), "likeStatus", and "deleted" once a client deleted it.
 */
public final class StubStore {
    /** Business status codes: success, and the ones the client tells apart (relogin, already deleted). */
    public static final int OK = 200000;
    public static final int RELOGIN = 400006;
    public static final int FORBIDDEN = 400003;
    public static final int ALREADY_DELETED = 400601;
    public static final int NOT_FOUND = 404001;

    static final String VOTE_ID = "like_by_emoji";
    static final String PHOTO_BASE = "http://photo-cdn.example/";
    static final String VIDEO_BASE = "http://video-cdn.example/v/";
    static final String[] COUNTS = {"playCount", "likeCount", "commentCount", "shareCount", "unlikeCount", "rebiuCount"};

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> challenges = new LinkedHashMap<>();
    private final Map<String, JSONObject> topics = new LinkedHashMap<>();
    /** Newest first; deleted videos stay in place so that cursors keep their position. */
    private final List<JSONObject> videos = new ArrayList<>();
    private final Map<String, JSONObject> cms = new LinkedHashMap<>();
    /** Short link code to long link (ShareEndpoints; hold the lock). */
    final Map<String, String> shortLinks = new LinkedHashMap<>();
    /** Messages in seed form (MessageEndpoints; hold the lock), and per user the ids read and those unread at its last opening. */
    final List<JSONObject> messages = new ArrayList<>();
    final Map<String, Set<String>> readMessages = new LinkedHashMap<>();
    final Map<String, Set<String>> unreadAtOpen = new LinkedHashMap<>();
    /** Upload tokens to their user, the parts of unfinished uploads, uploaded files by videoId (CreatorEndpoints; hold the lock). */
    final Map<String, String> uploadTokens = new LinkedHashMap<>();
    final Map<String, Map<Integer, byte[]>> uploadParts = new LinkedHashMap<>();
    final Map<String, String> uploads = new LinkedHashMap<>();
    /** Comments per item id, newest first, and the music library in seed form (CommentMusicEndpoints; hold the lock). */
    final Map<String, List<JSONObject>> comments = new LinkedHashMap<>();
    final List<JSONObject> musics = new ArrayList<>();
    private String captionThisTitle = "";
    private int cmsVersion;
    private int recoSeq;

    public StubStore() {
        reset();
    }

    /** Back to the seed file's state. */
    public synchronized void reset() {
        users.clear();
        challenges.clear();
        topics.clear();
        videos.clear();
        cms.clear();
        uploadTokens.clear();
        uploadParts.clear();
        uploads.clear();
        shortLinks.clear();
        messages.clear();
        readMessages.clear();
        unreadAtOpen.clear();
        comments.clear();
        musics.clear();
        try {
            JSONObject seed = new JSONObject(readSeed());
            captionThisTitle = seed.optString("captionThisTitle");
            putAll(seed.optJSONArray("users"), users);
            putAll(seed.optJSONArray("challenges"), challenges);
            putAll(seed.optJSONArray("topics"), topics);
            JSONArray vs = seed.optJSONArray("videos");
            for (int i = 0; vs != null && i < vs.length(); i++) {
                putVideo(vs.getJSONObject(i));
            }
            JSONObject c = seed.optJSONObject("cms");
            for (Iterator<String> it = c == null ? null : c.keys(); it != null && it.hasNext(); ) {
                String key = it.next();
                putCms(key, c.getJSONObject(key));
            }
            CommentMusicEndpoints.seed(this, seed);
            JSONArray ms = seed.optJSONArray("messages");
            for (int i = 0; ms != null && i < ms.length(); i++) {
                postMessage(ms.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed.json", e);
        }
    }

    private static String readSeed() {
        try (InputStream in = StubStore.class.getResourceAsStream("/com/elrinix/stubserver/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putAll(JSONArray array, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            into.put(array.getJSONObject(i).getString("id"), array.getJSONObject(i));
        }
    }

    // ---------------------------------------------------------------- seeding and inspection

    public synchronized void putUser(JSONObject user) throws JSONException {
        users.put(user.getString("id"), user);
    }

    public synchronized void putChallenge(JSONObject challenge) throws JSONException {
        challenges.put(challenge.getString("id"), challenge);
    }

    public synchronized void putTopic(JSONObject topic) throws JSONException {
        topics.put(topic.getString("id"), topic);
    }

    /** Adds or replaces a video (seed form: id, vid, title, authorId, publishTime, counts, votes, ...). */
    public synchronized void putVideo(JSONObject video) throws JSONException {
        JSONObject v = new JSONObject(video.toString());
        JSONObject counts = v.optJSONObject("counts");
        if (counts == null) {
            v.put("counts", counts = new JSONObject());
        }
        for (String k : COUNTS) {
            counts.put(k, counts.optLong(k));
        }
        if (v.optJSONObject("votes") == null) {
            v.put("votes", new JSONObject());
        }
        JSONObject old = find(v.getString("id"));
        if (old != null) {
            videos.remove(old);
        }
        videos.add(v);
        Collections.sort(videos, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("publishTime"), a.optLong("publishTime"));
            }
        });
    }

    /** A copy of the video's current state, or null. */
    public synchronized JSONObject video(String itemId) {
        JSONObject v = find(itemId);
        return v == null ? null : copy(v);
    }

    public synchronized boolean isDeleted(String itemId) {
        JSONObject v = find(itemId);
        return v != null && v.optBoolean("deleted");
    }

    /** The InteractBean the server would send for this item now, or null. */
    public synchronized JSONObject interact(String itemId) {
        JSONObject v = find(itemId);
        return v == null ? null : interactOf(v);
    }

    /** Adds or replaces a CMS key: {items:[...], data_type, start_time, end_time, pack:{file:"#rrggbb"}}. */
    public synchronized void putCms(String key, JSONObject spec) throws JSONException {
        JSONObject s = new JSONObject(spec.toString());
        s.put("version", ++cmsVersion);
        cms.put(key, s);
    }

    public synchronized void removeCms(String key) {
        if (cms.remove(key) != null) {
            cmsVersion++;
        }
    }

    public synchronized JSONObject cms(String key) {
        JSONObject s = cms.get(key);
        return s == null ? null : copy(s);
    }

    /** The stored videos, newest first, deleted ones included (for the endpoint classes; hold the lock). */
    List<JSONObject> videos() {
        return videos;
    }

    /** The stored topic or challenge with this id, or null (for the endpoint classes; hold the lock). */
    JSONObject topic(String id) {
        return topics.get(id);
    }

    JSONObject challenge(String id) {
        return challenges.get(id);
    }

    List<JSONObject> challenges() {
        return new ArrayList<>(challenges.values());
    }

    /** The stored user with this id, or null, and all users (for the endpoint classes; hold the lock). */
    JSONObject user(String id) {
        return users.get(id);
    }

    List<JSONObject> users() {
        return new ArrayList<>(users.values());
    }

    private JSONObject find(String itemId) {
        for (JSONObject v : videos) {
            if (v.optString("id").equals(itemId)) {
                return v;
            }
        }
        return null;
    }

    private JSONObject findByVid(String vid) {
        for (JSONObject v : videos) {
            if (v.optString("vid").equals(vid)) {
                return v;
            }
        }
        return null;
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- feed (aggregation host)

    /**
     * One page of cards for RemoteCardDataLoader: {recoId, data:{items:[CardBean]}, meta:{option:{type}}}.
     * kind: "quality" (Biu feed, quality videos less the filtered ids), "new", "challenge",
     * "topic", "rebiu" or "author" (videos of the id in filterId; a rebiu's "rebiuOf" is its source item). cursor is a card's cursor (its id): "next" gives the
     * cards after it, "pre" the ones before it; an empty or unknown cursor gives the first page.
     */
    public synchronized JSONObject feedPage(String kind, String filterId, String method, String cursor, int size,
                                            Set<String> excluded) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject v : videos) {
            boolean in = "quality".equals(kind) ? v.optBoolean("quality")
                    : "challenge".equals(kind) ? v.optString("challengeId").equals(filterId)
                    : "topic".equals(kind) ? contains(v.optJSONArray("topicIds"), filterId)
                    : "rebiu".equals(kind) ? v.optString("rebiuOf").equals(filterId)
                    : "author".equals(kind) ? v.optString("authorId").equals(filterId)
                    : true;
            if (in) {
                list.add(v);
            }
        }
        int at = -1;
        for (int i = 0; cursor != null && i < list.size(); i++) {
            if (list.get(i).optString("id").equals(cursor)) {
                at = i;
            }
        }
        List<JSONObject> page = new ArrayList<>();
        if (at >= 0 && "pre".equals(method)) {
            for (int i = at - 1; i >= 0 && page.size() < size; i--) {
                if (visible(list.get(i), excluded)) {
                    page.add(0, list.get(i));
                }
            }
        } else {
            for (int i = at + 1; i < list.size() && page.size() < size; i++) {
                if (visible(list.get(i), excluded)) {
                    page.add(list.get(i));
                }
            }
        }
        JSONArray items = new JSONArray();
        for (JSONObject v : page) {
            items.put(card(v));
        }
        JSONObject res = wrap(OK, "ok", new JSONObject().put("items", items));
        res.put("recoId", "reco-" + (++recoSeq));
        // option.type 1 makes the client drop the cards it holds; this server never asks for that.
        res.put("meta", new JSONObject().put("option", new JSONObject().put("type", 0)));
        return res;
    }

    private static boolean visible(JSONObject v, Set<String> excluded) {
        return !v.optBoolean("deleted") && (excluded == null || !excluded.contains(v.optString("id")));
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** detail/video: data {items:[card]}; an unknown or deleted item is NOT_FOUND. */
    public synchronized JSONObject videoDetail(String itemId) throws JSONException {
        JSONObject v = find(itemId);
        if (v == null || v.optBoolean("deleted")) {
            return wrap(NOT_FOUND, "item not found", null);
        }
        return wrap(OK, "ok", new JSONObject().put("items", new JSONArray().put(card(v))));
    }

    /** captionThisList: data {caption, items:[CaptionThisBean]} of the topics marked captionThis. */
    public synchronized JSONObject captionThis(int size) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject t : topics.values()) {
            if (t.optBoolean("captionThis") && items.length() < size) {
                items.put(new JSONObject().put("id", t.getString("id")).put("itemType", 624)
                        .put("cursor", t.getString("id")).put("clip", clips(t.getString("id")).size())
                        .put("previewUrl", PHOTO_BASE + "topic/" + t.getString("id") + ".png"));
            }
        }
        return wrap(OK, "ok", new JSONObject().put("caption", captionThisTitle).put("items", items));
    }

    /** trendingList: data {items:[TrendingTopicBean]}, topics with the most videos first. */
    public synchronized JSONObject trending(int size) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>(topics.values());
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return clips(b.optString("id")).size() - clips(a.optString("id")).size();
            }
        });
        JSONArray items = new JSONArray();
        for (JSONObject t : sorted) {
            if (items.length() >= size) {
                break;
            }
            List<JSONObject> clips = clips(t.getString("id"));
            JSONArray thumbs = new JSONArray();
            for (int i = 0; i < clips.size() && i < 3; i++) {
                thumbs.put(PHOTO_BASE + "thumb/" + clips.get(i).optString("vid") + ".png");
            }
            JSONObject item = new JSONObject().put("id", t.getString("id")).put("itemType", 624)
                    .put("cursor", t.getString("id")).put("title", t.optString("title"))
                    .put("caption", t.optString("caption")).put("clip", clips.size()).put("video_thumbUrls", thumbs);
            if (!clips.isEmpty()) {
                JSONObject u = author(clips.get(0));
                // LatestCpInfo declares isFollow as an int.
                item.put("latest_cp_info", new JSONObject().put("id", u.optString("id")).put("name", u.optString("name"))
                        .put("avatarUrl", u.optString("avatarUrl")).put("isFollow", 0));
            }
            items.put(item);
        }
        return wrap(OK, "ok", new JSONObject().put("items", items));
    }

    private List<JSONObject> clips(String topicId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject v : videos) {
            if (!v.optBoolean("deleted") && contains(v.optJSONArray("topicIds"), topicId)) {
                list.add(v);
            }
        }
        return list;
    }

    /** cdn/video/vids/{vid}: data {vid: VideoSourceUrlBean}; expire is in seconds. */
    public synchronized JSONObject videoSource(String vid) throws JSONException {
        JSONObject v = findByVid(vid);
        if (v == null || v.optBoolean("deleted")) {
            return wrap(NOT_FOUND, "video not found", null);
        }
        JSONObject urls = new JSONObject().put("rawURL", VIDEO_BASE + vid + ".mp4")
                .put("ldURL", VIDEO_BASE + vid + "_ld.mp4").put("sdURL", VIDEO_BASE + vid + "_sd.mp4")
                .put("hdURL", VIDEO_BASE + vid + "_hd.mp4").put("videoWaterUrl", VIDEO_BASE + vid + "_water.mp4")
                .put("expire", expire());
        return wrap(OK, "ok", new JSONObject().put(vid, urls));
    }

    /** The seed's "file" path of the video with this vid, or null (the server then makes the bytes). */
    public synchronized String videoFile(String vid) {
        JSONObject v = findByVid(vid);
        return v == null || v.optString("file").isEmpty() ? null : v.optString("file");
    }

    public synchronized boolean hasVid(String vid) {
        return findByVid(vid) != null;
    }

    private static long expire() {
        return System.currentTimeMillis() / 1000 + 3600;
    }

    /** A CardBean (itemType 622, styleType 0: a video card; a video's own "itemType" stands for a card of another kind). */
    JSONObject card(JSONObject v) throws JSONException {
        String vid = v.optString("vid");
        JSONObject video = new JSONObject().put("vid", vid).put("caption", v.optString("caption"))
                .put("thumbUrl", PHOTO_BASE + "thumb/" + vid + ".png").put("previewUrl", PHOTO_BASE + "preview/" + vid + ".png")
                .put("videoLdUrl", VIDEO_BASE + vid + "_ld.mp4").put("videoSdUrl", VIDEO_BASE + vid + "_sd.mp4")
                .put("videoHdUrl", VIDEO_BASE + vid + "_hd.mp4").put("videoWaterUrl", VIDEO_BASE + vid + "_water.mp4")
                .put("expire", expire());
        JSONObject u = author(v);
        JSONObject cpInfo = new JSONObject().put("id", u.optString("id")).put("name", u.optString("name"))
                .put("avatarUrl", u.optString("avatarUrl")).put("isFollow", false);
        JSONArray topicList = new JSONArray();
        JSONArray ids = v.optJSONArray("topicIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject t = topics.get(ids.optString(i));
            if (t != null) {
                topicList.put(new JSONObject().put("id", t.getString("id")).put("title", t.optString("title"))
                        .put("contentType", t.optInt("contentType")).put("itemType", t.optInt("itemType", 624)));
            }
        }
        JSONObject card = new JSONObject().put("id", v.getString("id")).put("cursor", v.getString("id"))
                .put("itemType", v.optInt("itemType", 622)).put("styleType", 0).put("readyState", 1)
                .put("title", v.optString("title")).put("content", v.optString("content"))
                .put("publishTime", v.optLong("publishTime")).put("op_excellent", v.optInt("op_excellent"))
                .put("label", v.optString("label")).put("video", video).put("cpInfo", cpInfo)
                .put("interact", interactOf(v)).put("topics", topicList);
        JSONObject ch = challenges.get(v.optString("challengeId"));
        if (ch != null) {
            card.put("related", new JSONObject().put("id", ch.getString("id")).put("title", ch.optString("title")));
        }
        return card;
    }

    JSONObject author(JSONObject v) throws JSONException {
        JSONObject u = users.get(v.optString("authorId"));
        if (u == null) {
            u = new JSONObject().put("id", v.optString("authorId")).put("name", "");
        }
        if (u.optString("avatarUrl").isEmpty()) {
            u = copy(u).put("avatarUrl", PHOTO_BASE + "avatar/" + u.optString("id") + ".png");
        }
        return u;
    }

    /** InteractBean: the counts, likeStatus and voteCount {voteInfo {voteId, totalCount}, optionInfo}. */
    private static JSONObject interactOf(JSONObject v) {
        try {
            JSONObject counts = v.getJSONObject("counts");
            JSONObject votes = v.getJSONObject("votes");
            JSONObject res = new JSONObject();
            for (String k : COUNTS) {
                res.put(k, counts.optLong(k));
            }
            res.put("likeStatus", v.optInt("likeStatus"));
            long total = 0;
            for (Iterator<String> it = votes.keys(); it.hasNext(); ) {
                total += votes.optLong(it.next());
            }
            res.put("voteCount", new JSONObject().put("optionInfo", copy(votes))
                    .put("voteInfo", new JSONObject().put("voteId", VOTE_ID).put("totalCount", total)));
            return res;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- interactions (social host)

    /** interactData: data {items: {itemId: InteractBean}} for the known, undeleted ids. */
    public synchronized JSONObject interactData(List<String> itemIds) throws JSONException {
        JSONObject items = new JSONObject();
        for (String id : itemIds) {
            JSONObject v = find(id);
            if (v != null && !v.optBoolean("deleted")) {
                items.put(id, interactOf(v));
            }
        }
        return wrap(OK, "ok", new JSONObject().put("items", items));
    }

    /** castVote: adds each option's castCount; data {voteId, totalCount}. */
    public synchronized JSONObject castVote(String itemId, JSONObject body) throws JSONException {
        JSONObject v = find(itemId);
        if (v == null || v.optBoolean("deleted")) {
            return wrap(NOT_FOUND, "item not found", null);
        }
        JSONObject req = body.optJSONObject("castVoteRequest");
        JSONArray options = req == null ? null : req.optJSONArray("options");
        JSONObject votes = v.getJSONObject("votes");
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject o = options.getJSONObject(i);
            String option = o.optString("optionId");
            if (!option.isEmpty()) {
                votes.put(option, votes.optLong(option) + o.optInt("castCount", 1));
            }
        }
        return wrap(OK, "ok", interactOf(v).getJSONObject("voteCount").getJSONObject("voteInfo"));
    }

    /** incrPlay / incrShare: raises playCount or shareCount by one; data {count name: new value}. */
    public synchronized JSONObject increment(String itemId, String countName) throws JSONException {
        JSONObject v = find(itemId);
        if (v == null || v.optBoolean("deleted")) {
            return wrap(NOT_FOUND, "item not found", null);
        }
        JSONObject counts = v.getJSONObject("counts");
        counts.put(countName, counts.optLong(countName) + 1);
        return wrap(OK, "ok", new JSONObject().put(countName, counts.optLong(countName)));
    }

    /** likeOp: op 1 like, 2 unlike, 3 cancel like, 4 cancel unlike; data {likeStatus, likeCount, unlikeCount}. */
    public synchronized JSONObject likeOp(String itemId, String op) throws JSONException {
        JSONObject v = find(itemId);
        if (v == null || v.optBoolean("deleted")) {
            return wrap(NOT_FOUND, "item not found", null);
        }
        JSONObject counts = v.getJSONObject("counts");
        int status = v.optInt("likeStatus");
        int next = "1".equals(op) ? 1 : "2".equals(op) ? 2 : "3".equals(op) || "4".equals(op) ? 0 : -1;
        if (next < 0) {
            return wrap(400001, "bad op", null);
        }
        if (status == 1 && next != 1) {
            counts.put("likeCount", Math.max(0, counts.optLong("likeCount") - 1));
        }
        if (status == 2 && next != 2) {
            counts.put("unlikeCount", Math.max(0, counts.optLong("unlikeCount") - 1));
        }
        if (next == 1 && status != 1) {
            counts.put("likeCount", counts.optLong("likeCount") + 1);
        }
        if (next == 2 && status != 2) {
            counts.put("unlikeCount", counts.optLong("unlikeCount") + 1);
        }
        v.put("likeStatus", next);
        return wrap(OK, "ok", new JSONObject().put("likeStatus", next)
                .put("likeCount", counts.optLong("likeCount")).put("unlikeCount", counts.optLong("unlikeCount")));
    }

    // ---------------------------------------------------------------- delete (ugc host)

    /** del: the author (user_id) deletes the item; answers {code, message} as CardDeleteManager reads it. */
    public synchronized JSONObject delete(String userId, String itemId) throws JSONException {
        JSONObject v = find(itemId);
        if (userId == null || userId.isEmpty()) {
            return wrap(RELOGIN, "login required", null);
        } else if (v == null) {
            return wrap(NOT_FOUND, "item not found", null);
        } else if (v.optBoolean("deleted")) {
            return wrap(ALREADY_DELETED, "already deleted", null);
        } else if (!userId.equals(v.optString("authorId"))) {
            return wrap(FORBIDDEN, "not the author", null);
        }
        v.put("deleted", true);
        return wrap(OK, "ok", new JSONObject().put("item_id", itemId));
    }

    // ---------------------------------------------------------------- CMS (config server)

    /** The ETag of the current CMS set; it changes with every putCms/removeCms. */
    public synchronized String cmsETag() {
        return "v" + cmsVersion;
    }

    /**
     * json_all / json_cms body: {ETag, res_list:{key:{data:[{data_id, data_type, start_time,
     * end_time, items, img_pack, chk_sum}]}}, delete_list}. keys null = every key; asked keys the
     * server doesn't have go to delete_list. packBase + key + ".zip" is the image pack's URL.
     */
    public synchronized JSONObject cmsBody(List<String> keys, String packBase, Map<String, String> packMd5)
            throws JSONException {
        JSONObject resList = new JSONObject();
        JSONArray deleteList = new JSONArray();
        for (String key : keys == null ? new ArrayList<>(cms.keySet()) : keys) {
            JSONObject s = cms.get(key);
            if (s == null) {
                deleteList.put(key);
                continue;
            }
            JSONObject d = new JSONObject().put("data_id", s.optString("data_id", key + "_" + s.optInt("version")))
                    .put("data_type", s.optInt("data_type", 1)).put("start_time", s.optLong("start_time"))
                    .put("end_time", s.optLong("end_time")).put("items", s.optJSONArray("items") == null
                            ? new JSONArray() : s.getJSONArray("items"));
            if (s.optJSONObject("pack") != null && packMd5.get(key) != null) {
                d.put("img_pack", packBase + key + ".zip").put("chk_sum", packMd5.get(key));
            }
            resList.put(key, new JSONObject().put("data", new JSONArray().put(d)));
        }
        return new JSONObject().put("ETag", cmsETag()).put("res_list", resList).put("delete_list", deleteList);
    }

    /** The image files of a key's pack: file name to "#rrggbb", or null. */
    public synchronized Map<String, String> cmsPack(String key) {
        JSONObject s = cms.get(key);
        JSONObject pack = s == null ? null : s.optJSONObject("pack");
        if (pack == null) {
            return null;
        }
        Map<String, String> files = new LinkedHashMap<>();
        for (Iterator<String> it = pack.keys(); it.hasNext(); ) {
            String name = it.next();
            files.put(name, pack.optString(name));
        }
        return files;
    }

    public synchronized Set<String> cmsKeys() {
        return new HashSet<>(cms.keySet());
    }

    // ---------------------------------------------------------------- messages (alerts host)

    /**
     * Posts a message for the message centre: {to (a user id, or "*" for everyone), type
     * (MessageEntity's MSG_TYPE_*), from (sender user id), text, itemId (a video), url}; time (ms,
     * default now) and msgId are filled in when absent. Returns the stored message.
     */
    public synchronized JSONObject postMessage(JSONObject message) throws JSONException {
        JSONObject m = copy(message);
        if (!m.has("time")) {
            m.put("time", System.currentTimeMillis());
        }
        if (!m.has("msgId")) {
            m.put("msgId", "m" + (messages.size() + 1) + "-" + m.optLong("time"));
        }
        messages.add(m);
        return copy(m);
    }

    // ---------------------------------------------------------------- common

    /** The envelope BizRequest reads (status, message, data); CardDeleteManager reads code. */
    static JSONObject wrap(int status, String message, Object data) {
        try {
            JSONObject res = new JSONObject().put("status", status).put("code", status).put("message", message);
            if (data != null) {
                res.put("data", data);
            }
            return res;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
