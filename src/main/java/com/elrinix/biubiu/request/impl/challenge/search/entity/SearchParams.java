/*
 * Input for the challenge search request: a keyword and a page number, both read when the request
 * is built.
 */
package com.elrinix.biubiu.request.impl.challenge.search.entity;

/**
 * 搜索参数
 */
public final class SearchParams {

    public String keyword;
    public int page;

    public static final class Snapshot {
        public String keyword;
        public int page;
    }
}
