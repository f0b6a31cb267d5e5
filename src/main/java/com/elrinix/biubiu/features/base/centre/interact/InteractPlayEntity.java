/*
 * Play record stored in the InteractPlayEntity table, keyed by the pair of play time and item id.
 * It also carries the author, reco id, source type and play count. Every field is set only through
 * the constructor and has no setter, so a record cannot change after it is built.
 */
package com.elrinix.biubiu.features.base.centre.interact;

import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

import com.elrinix.biubiu.request.core.INoneProguard;

/**
 * Because the key is composite, plays of one item at different times are kept as separate rows,
 * while a second insert with the same item and time replaces the first.
 */
@Entity(primaryKeys = {"playTm", "itemId"}, tableName = "InteractPlayEntity")
public class InteractPlayEntity implements INoneProguard {
    private String authorId;
    @NonNull
    private String itemId;
    private int playCount;
    @NonNull
    private long playTm;
    private String recoId;
    private String sourceType;

    // Room has to build rows through this constructor because there are no setters, which is why
    // the parameter names match the field names.
    public InteractPlayEntity(@NonNull String itemId, @NonNull long playTm, String authorId, String recoId, String sourceType, int playCount) {
        this.itemId = itemId;
        this.playTm = playTm;
        this.authorId = authorId;
        this.recoId = recoId;
        this.sourceType = sourceType;
        this.playCount = playCount;
    }

    @NonNull
    public String getItemId() {
        return this.itemId;
    }

    @NonNull
    public long getPlayTm() {
        return this.playTm;
    }

    public String getAuthorId() {
        return this.authorId;
    }

    public String getRecoId() {
        return this.recoId;
    }

    public String getSourceType() {
        return this.sourceType;
    }

    public int getPlayCount() {
        return this.playCount;
    }
}
