package com.elrinix.biubiu.message.entity;

import com.elrinix.biubiu.request.core.INoneProguard;

import java.util.List;

/**
 * The video a message refers to, parsed from the message's `articleInfo` JSON.
 */
public class ArticleInfo implements INoneProguard {
    private String itemId;
    private List<String> articleImg;

    public String getItemId() {
        return this.itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Cover images of the video; the message list shows only the first one.
     */
    public List<String> getArticleImg() {
        return this.articleImg;
    }

    public void setArticleImg(List<String> list) {
        this.articleImg = list;
    }
}
