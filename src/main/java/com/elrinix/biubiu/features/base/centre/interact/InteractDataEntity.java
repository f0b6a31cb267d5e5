/*
 * Room row for the InteractData table, keyed by an item id, with the InteractBean fields stored as
 * embedded columns. authorId, emojiCountMap, recoId and sourceType are marked @Ignore, so they
 * exist only in memory and are lost after a reload from the database. buildListFromJson turns a
 * JSON object keyed by id into entities that can be passed to InteractDataDao.insertAll.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.features.base.card.bean.InteractBean;
import com.elrinix.biubiu.features.base.centre.base.AbstractCentreData;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.json.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@Entity(tableName = "InteractData")
public class InteractDataEntity extends AbstractCentreData {
    @Ignore
    private String authorId;
    @Ignore
    private HashMap<String, Integer> emojiCountMap;
    /**
     * The primary key, so a replacing insert with the same id overwrites the earlier row.
     */
    @PrimaryKey
    @NonNull
    private String id;
    /**
     * The bean's fields are stored as columns of this table rather than in a separate table.
     */
    @Embedded
    private InteractBean interactBean;
    @Ignore
    private String recoId;
    @Ignore
    private String sourceType;

    public String getAuthorId() {
        return this.authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public void setInteractBean(InteractBean interactBean) {
        this.interactBean = interactBean;
    }

    public InteractBean getInteractBean() {
        return this.interactBean;
    }

    /**
     * Overrides the id accessor of AbstractCentreData so that the shared base type exposes this
     * row's key.
     */
    @Override
    @NonNull
    public String getId() {
        return this.id;
    }

    public HashMap<String, Integer> getEmojiCountMap() {
        return this.emojiCountMap;
    }

    public void setEmojiCountMap(HashMap<String, Integer> emojiCountMap) {
        this.emojiCountMap = emojiCountMap;
    }

    public String getRecoId() {
        return this.recoId;
    }

    public void setRecoId(String recoId) {
        this.recoId = recoId;
    }

    public String getSourceType() {
        return this.sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /** Builds one entity per key of the given object, parsing each value as an {@link InteractBean}. */
    public static List<InteractDataEntity> buildListFromJson(JSONObject jsonObject) {
        // A null object gives null rather than an empty list, so callers must check for null
        // before inserting.
        if (jsonObject == null) {
            return null;
        }
        Iterator<String> keys = jsonObject.keys();
        List<InteractDataEntity> list = new ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next();
            // Empty keys are skipped: {"": {...}, "a1": {...}} yields a single entity with id
            // "a1".
            if (!StringUtil.isEmpty(key)) {
                // optString returns a nested object as its JSON text, which JsonUtils then parses
                // into the bean. The in-memory-only fields stay null on entities built here.
                String value = jsonObject.optString(key);
                InteractDataEntity interactDataEntity = new InteractDataEntity();
                interactDataEntity.id = key;
                interactDataEntity.interactBean = JsonUtils.fromJson(value, InteractBean.class);
                list.add(interactDataEntity);
            }
        }
        return list;
    }
}
