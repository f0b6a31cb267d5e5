/*
 * Plain holder for a topic's id, title and summary; UgcPostEntity embeds it under columns prefixed
 * "challenge_", and toString prints all three fields.
 */
package com.elrinix.biubiu.ugc.db.entity;

import com.elrinix.biubiu.request.core.INoneProguard;

/**
 * Desc: 创建话题实体
 *
 */
public class ChallengeEntity implements INoneProguard {
    public String id;
    public String title;
    public String summary;

    @Override
    public String toString() {
        return "ChallengeEntity{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                '}';
    }
}
