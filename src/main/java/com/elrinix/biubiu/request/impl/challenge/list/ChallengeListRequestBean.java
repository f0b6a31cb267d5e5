/*
 * Holds the paging arguments for a challenge list request. Its fields are package-private and
 * filled through Builder.build, and ChallengeListRequest reads them when it builds its query.
 */
package com.elrinix.biubiu.request.impl.challenge.list;

/**
 * 挑战列表请求
 */
public final class ChallengeListRequestBean {
    /**
     * 当前分页游标
     */
    String cursor;
    /**
     * 当前分页 cursor 游标的请求方式，默认 next
     */
    String method;
    /**
     * 每页的条目数量
     */
    int size;

    /**
     * 挑战赛 搜索关键字
     */
    String keyword;

    /**
     * 通过 Builder 模式构建
     */
    public static final class Builder {
        /**
         * 当前分页游标
         */
        public String cursor;
        /**
         * 当前分页 cursor 游标的请求方式，默认 next
         */
        private String method;
        /**
         * 挑战赛搜索关键词
         */
        private String keyword;

        public final ChallengeListRequestBean build() {
            ChallengeListRequestBean bean = new ChallengeListRequestBean();
            bean.cursor = this.cursor;
            bean.keyword = this.keyword;
            // Without a direction set, paging defaults to "next".
            bean.method = this.method != null ? this.method : "next";
            // The bean was just created, so its size is still 0 here and the page size becomes 8.
            bean.size = bean.size == 0 ? 8 : bean.size;
            return bean;
        }
    }
}
