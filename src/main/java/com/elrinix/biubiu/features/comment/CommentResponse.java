/*
 * Holds one page of comments, as mapped from the data.data object of the query reply.
 */
package com.elrinix.biubiu.features.comment;

import com.elrinix.biubiu.request.core.INoneProguard;
import com.squareup.moshi.Json;

import java.util.List;

/**
 * 评论列表
 */

public class CommentResponse implements INoneProguard {
    /**
     * transient keeps these two fields out of the JSON mapping; only the no-data path in
     * parseResponse sets them.
     */
    transient String message;
    transient int status;

    int total;

    @Json(name = "total_approved")
    int totalApproved;

    @Json(name = "last_idx")
    int lastIdx;

    List<CommentEntity> comments;

    @Json(name = "hot_comments")
    List<CommentEntity> hotComments;
}
