/*
 * Holds the JSON shape of an emoji vote: one castVoteRequest that wraps a vote id and a list of
 * options, each an option id paired with a cast count.
 */
package com.elrinix.biubiu.features.base.centre.interact.request.bean;

import com.elrinix.biubiu.request.core.INoneProguard;

import java.util.ArrayList;
import java.util.List;

public class InteractEmojiDataBean implements INoneProguard {

    public CastVoteRequest castVoteRequest = new CastVoteRequest();

    /***********************************************************
     * Inner Class
     ***********************************************************/

    public static class CastVoteRequest implements INoneProguard {
        public String voteId;

        public List<EmojiOption> options;

        public CastVoteRequest() {
            // Every new request starts with the vote id "like_by_emoji" and an empty, growable
            // option list ready for adds.
            voteId = "like_by_emoji";
            options = new ArrayList<>(1);
        }
    }

    public static class EmojiOption implements INoneProguard {
        public String optionId;

        public int castCount;

        public EmojiOption() {
            this.castCount = 1;
        }
    }
}
