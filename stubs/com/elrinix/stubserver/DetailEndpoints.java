package com.elrinix.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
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
 * The feed host's topic, challenge and rebiu endpoints (under /api/v1/rockets/), answered from
 * {@link StubStore}'s state in the shapes the client reads: detail/topic (TopicDetailLoader),
 * topicTopMembers (BillboardResponseBean), detail/challenge (ChallengeIntroduceResponse),
 * challengeList (ChallengeResponseBean), challenges (the challenge tab's cards, RemoteCardDataLoader),
 * detail/rebiuInfo (RebiuInfoResponseBean) and detail/rebiuList (the remixes of a video: the
 * stored videos whose "rebiuOf" is its id). detail/list and detail/topiclist stay in StubStore.
 * A topic's clips are the stored videos of that topic; the oldest one is its header video and its
 * author the topic's author. Unknown ids are NOT_FOUND.
 */
final class DetailEndpoints {
    static final Set<String> PATHS = new HashSet<>(Arrays.asList("detail/topic", "topicTopMembers",
            "detail/challenge", "challengeList", "challenges", "detail/rebiuInfo", "detail/rebiuList"));

    /** Clips shown in a challenge tab card. */
    private static final int CARD_CLIPS = 8;

    private DetailEndpoints() {
    }

    /** path is relative to /api/v1/rockets/ and one of PATHS. */
    static JSONObject answer(StubStore store, String path, Map<String, String> q) throws JSONException {
        String id = q.get("itemId");
        int size = parseInt(q.get("size"), 10);
        synchronized (store) {
            switch (path) {
                case "detail/topic":
                    return topic(store, id);
                case "topicTopMembers":
                    return topMembers(store, id, size);
                case "detail/challenge":
                    return challenge(store, id);
                case "challengeList":
                    return challengeList(store, q.get("method"), q.get("cursor"), size);
                case "challenges":
                    return challengeTab(store, q.get("method"), q.get("cursor"), size);
                case "detail/rebiuInfo":
                    return store.video(id) == null ? StubStore.wrap(StubStore.NOT_FOUND, "item not found", null)
                            : StubStore.wrap(StubStore.OK, "ok", new JSONObject().put("rebiu_count", clips(store, "rebiuOf", id).size()));
                default:
                    return store.feedPage("rebiu", id, q.get("method"), q.get("cursor"), size, null);
            }
        }
    }

    /** detail/topic: {recoId, data:{items:[TopicDetailInfo]}}. */
    private static JSONObject topic(StubStore store, String tid) throws JSONException {
        JSONObject t = tid == null ? null : store.topic(tid);
        if (t == null) {
            return StubStore.wrap(StubStore.NOT_FOUND, "topic not found", null);
        }
        List<JSONObject> clips = clips(store, "topicIds", tid);
        JSONObject item = new JSONObject().put("id", tid).put("cursor", tid).put("title", t.optString("title"))
                .put("content", t.optString("caption")).put("itemType", t.optInt("itemType", 624)).put("styleType", 0)
                .put("readyState", 1).put("content_type", t.optInt("contentType")).put("challengeCount", clips.size());
        if (!clips.isEmpty()) {
            JSONObject material = clips.get(clips.size() - 1);
            JSONObject card = store.card(material);
            JSONObject video = card.getJSONObject("video").put("challengeItemId", material.optString("challengeId"));
            item.put("videos", new JSONArray().put(video)).put("cpInfo", card.getJSONObject("cpInfo"))
                    .put("publishTime", material.optLong("publishTime"));
        }
        JSONObject res = StubStore.wrap(StubStore.OK, "ok", new JSONObject().put("items", new JSONArray().put(item)));
        return res.put("recoId", "topic-" + tid);
    }

    /** topicTopMembers: the authors of the topic's clips, most biumoji votes on those clips first. */
    private static JSONObject topMembers(StubStore store, String tid, int size) throws JSONException {
        if (tid == null || store.topic(tid) == null) {
            return StubStore.wrap(StubStore.NOT_FOUND, "topic not found", null);
        }
        final Map<String, JSONObject> byUser = new LinkedHashMap<>();
        for (JSONObject v : clips(store, "topicIds", tid)) {
            JSONObject u = store.author(v);
            JSONObject m = byUser.get(u.optString("id"));
            if (m == null) {
                m = new JSONObject().put("user_id", u.optString("id")).put("cursor", u.optString("id"))
                        .put("name", u.optString("name")).put("avatarUrl", u.optString("avatarUrl")).put("biumoji_count", 0L);
                byUser.put(u.optString("id"), m);
            }
            JSONObject votes = v.optJSONObject("votes");
            for (Iterator<String> it = votes == null ? null : votes.keys(); it != null && it.hasNext(); ) {
                m.put("biumoji_count", m.optLong("biumoji_count") + votes.optLong(it.next()));
            }
        }
        List<JSONObject> members = new ArrayList<>(byUser.values());
        Collections.sort(members, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("biumoji_count"), a.optLong("biumoji_count"));
            }
        });
        JSONArray list = new JSONArray();
        for (int i = 0; i < members.size() && i < size; i++) {
            list.put(members.get(i));
        }
        return StubStore.wrap(StubStore.OK, "ok", new JSONObject()
                .put("create_time", String.valueOf(System.currentTimeMillis())).put("members", list));
    }

    /** detail/challenge: data {items:[the challenge's card: title, content (its intro), challengeCount]}. */
    private static JSONObject challenge(StubStore store, String cid) throws JSONException {
        JSONObject c = cid == null ? null : store.challenge(cid);
        if (c == null) {
            return StubStore.wrap(StubStore.NOT_FOUND, "challenge not found", null);
        }
        return StubStore.wrap(StubStore.OK, "ok", new JSONObject().put("items", new JSONArray().put(challengeCard(store, c, false))));
    }

    /** challengeList: one page of challenge cards (id, title, challengeCount, cursor); cursor "0" is the start. */
    private static JSONObject challengeList(StubStore store, String method, String cursor, int size) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject c : page(store.challenges(), method, cursor, size)) {
            items.put(challengeCard(store, c, false));
        }
        return StubStore.wrap(StubStore.OK, "ok", new JSONObject().put("items", items));
    }

    /** challenges: the challenge tab's page, {recoId, data:{items:[card 621 with its clips in "list"]}, meta}. */
    private static JSONObject challengeTab(StubStore store, String method, String cursor, int size) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject c : page(store.challenges(), method, cursor, size)) {
            items.put(challengeCard(store, c, true));
        }
        JSONObject res = StubStore.wrap(StubStore.OK, "ok", new JSONObject().put("items", items));
        res.put("recoId", "challenges-" + System.nanoTime());
        return res.put("meta", new JSONObject().put("option", new JSONObject().put("type", 0)));
    }

    private static JSONObject challengeCard(StubStore store, JSONObject c, boolean withClips) throws JSONException {
        String id = c.getString("id");
        List<JSONObject> clips = clips(store, "challengeId", id);
        JSONObject card = new JSONObject().put("id", id).put("cursor", id).put("itemType", 621).put("styleType", 0)
                .put("readyState", 1).put("title", c.optString("title")).put("content", c.optString("content"))
                .put("cornerMark", c.optString("cornerMark")).put("challengeCount", clips.size());
        if (withClips) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < clips.size() && i < CARD_CLIPS; i++) {
                list.put(store.card(clips.get(i)));
            }
            card.put("list", list);
        }
        return card;
    }

    /** The undeleted videos whose field (a string, or an array of strings) holds id, newest first. */
    private static List<JSONObject> clips(StubStore store, String field, String id) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject v : store.videos()) {
            JSONArray ids = v.optJSONArray(field);
            boolean in = false;
            for (int i = 0; ids != null && i < ids.length(); i++) {
                in |= ids.optString(i).equals(id);
            }
            if (!v.optBoolean("deleted") && (in || v.optString(field).equals(id))) {
                list.add(v);
            }
        }
        return list;
    }

    /** Like StubStore.feedPage: "pre" gives the entries before the cursor's, else the ones after; an unknown cursor starts at the top. */
    private static List<JSONObject> page(List<JSONObject> all, String method, String cursor, int size) {
        int at = -1;
        for (int i = 0; cursor != null && i < all.size(); i++) {
            if (all.get(i).optString("id").equals(cursor)) {
                at = i;
            }
        }
        List<JSONObject> page = new ArrayList<>();
        if (at >= 0 && "pre".equals(method)) {
            for (int i = Math.max(0, at - size); i < at; i++) {
                page.add(all.get(i));
            }
        } else {
            for (int i = at + 1; i < all.size() && page.size() < size; i++) {
                page.add(all.get(i));
            }
        }
        return page;
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
