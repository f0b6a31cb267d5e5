/*
 * A pluggable GET client set in CmsRemoteConfig's config; the CMS queries read code() and body(),
 * while ImagePackDownloader reads code() and stream().
 */
package com.elrinix.xlib.cms.proto;

import java.io.IOException;
import java.io.InputStream;

/**
 * 让 XLib 使用你自己的网络请求客户端
 */
public interface HttpClient {

    /**
     * 执行一次 GET 网络请求
     * @param url 完整地址，即带上参数的完整 url
     */
    Response get(String url) throws IOException;

    interface Response {

        /**
         * http 状态码，200 最常见
         */
        int code();

        /**
         * body 部分的内容
         * <p>
         * NOTE：从这里返回的应该是完整的 UTF-8 body 文本
         */
        String body();

        /**
         * 直接输出 body 流
         */
        InputStream stream();
    }
}
