/*
 * Holds an embedded VoteInfoBean and the raw JSON text of per-option counts. getEmojiInfo turns
 * that text into a total and a map of only the options whose counts are positive.
 */
package com.elrinix.biubiu.features.base.card.bean;

import android.arch.persistence.room.Embedded;
import android.util.Pair;

import com.elrinix.biubiu.request.core.INoneProguard;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.xlib.json.JsonUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Desc: 投票
 */
public class VoteCountBean implements INoneProguard {
    @Embedded
    private VoteInfoBean voteInfo;

    /**
     * The XJson2String qualifier lets Xjson2StringAdapter store a JSON value from the payload here
     * as its serialized text.
     */
    @XJson2String
    private String optionInfo;

    public void setVoteInfo(VoteInfoBean voteInfo) {
        this.voteInfo = voteInfo;
    }

    public VoteInfoBean getVoteInfo() {
        return voteInfo;
    }

    public String getOptionInfo() {
        return optionInfo;
    }

    public void setOptionInfo(String optionInfo) {
        this.optionInfo = optionInfo;
    }

    /**
     * Returns null for empty or unparseable text, for an object with no keys, or when no count is
     * positive. Example: {"a":3,"b":0,"c":2} gives total 5 and map {a=3, c=2}; a non-numeric value
     * reads as 0 through optLong and is skipped.
     */
    public Pair<Long, HashMap<String, Long>> getEmojiInfo() {
        if (StringUtil.isEmpty(optionInfo)) {
            return null;
        }
        JSONObject jsonObject = JsonUtils.parseJsonObject(optionInfo);
        if (jsonObject == null) {
            return null;
        }
        Iterator<String> it = jsonObject.keys();
        if (it == null || !it.hasNext()) {
            return null;
        }
        HashMap<String, Long> emojis = new HashMap<>();
        long totalCount = 0;
        while (it.hasNext()) {
            String key = it.next();
            long value = jsonObject.optLong(key);
            if (value > 0) {
                totalCount += value;
                emojis.put(key, value);
            }
        }
        if (CollectionUtil.isMapEmpty(emojis)) {
            return null;
        } else {
            return new Pair<>(totalCount, emojis);
        }
    }
}
