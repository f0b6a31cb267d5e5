package com.uc.woodpecker.uploader;

/**
 * 最近一次上传的服务端应答
 */
public final class ResponseHolder {

    public final Response response = new Response();

    public static final class Response {
        public String responseCode = "";
        public String responseMessage = "";
    }
}
