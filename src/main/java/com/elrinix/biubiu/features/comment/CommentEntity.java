/*
 * Holds one comment as a set of snake_case fields, each with a plain getter and setter. It
 * implements INoneProguard. The comment panel fills the item, reference, user and message fields
 * before posting, and reads extra on the add result. copy() builds a new entity with every field
 * taken from this one.
 */
package com.elrinix.biubiu.features.comment;

import com.elrinix.biubiu.request.core.INoneProguard;

import java.util.List;

public class CommentEntity implements INoneProguard {
    private String account;
    private String comment_id;
    private String comment_ref_id;
    private long create_time;
    /**
     * On an add result, the comment panel compares this to a fixed code to decide whether to run
     * the expired-account path.
     */
    private String extra;
    private int is_expend_reply;
    private String item_id;
    private int like;
    private String message;
    private int pos;
    /**
     * copy() shares this list between the original and the copy.
     */
    private List<Object> replies;
    private int reply_count;
    private int unlike;
    private String user_id;
    private String user_image;
    private String user_name;

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getCreate_time() {
        return this.create_time;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem_id() {
        return this.item_id;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public String getUser_image() {
        return this.user_image;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getLike() {
        return this.like;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_name() {
        return this.user_name;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getComment_id() {
        return this.comment_id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getReply_count() {
        return this.reply_count;
    }

    public void setIs_expend_reply(int is_expend_reply) {
        this.is_expend_reply = is_expend_reply;
    }

    public int getIs_expend_reply() {
        return this.is_expend_reply;
    }

    public void setReplies(List<Object> replies) {
        this.replies = replies;
    }

    public List<Object> getReplies() {
        return this.replies;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return this.user_id;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getPos() {
        return this.pos;
    }

    public void setUnlike(int unlike) {
        this.unlike = unlike;
    }

    public int getUnlike() {
        return this.unlike;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setComment_ref_id(String comment_ref_id) {
        this.comment_ref_id = comment_ref_id;
    }

    public String getComment_ref_id() {
        return this.comment_ref_id;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return this.account;
    }

    /**
     * Copies field by field. Strings and primitives are assigned directly, but the replies list is
     * the same object in both entities, so changing its contents shows through either one.
     */
    public CommentEntity copy() {
        CommentEntity entity = new CommentEntity();
        entity.account = this.account;
        entity.comment_id = this.comment_id;
        entity.comment_ref_id = this.comment_ref_id;
        entity.create_time = this.create_time;
        entity.extra = this.extra;
        entity.is_expend_reply = this.is_expend_reply;
        entity.item_id = this.item_id;
        entity.like = this.like;
        entity.message = this.message;
        entity.pos = this.pos;
        entity.replies = this.replies;
        entity.reply_count = this.reply_count;
        entity.unlike = this.unlike;
        entity.user_id = this.user_id;
        entity.user_image = this.user_image;
        entity.user_name = this.user_name;
        return entity;
    }
}
