/*
 * Holds a token to send and the expected reply shape: a status, a msg and a nested Data carrying a
 * token, each with a readable toString.
 */
package com.elrinix.biubiu.base.upload.proto;

import android.support.annotation.Keep;

public final class TokenRequest {
    public String token;

    public TokenRequest(String token) {
        this.token = token;
    }

    @Keep
    public static class Response {
        public int status;
        public String msg;
        public Data data;

        @Override
        public String toString() {
            return "Response{" +
                    "status=" + status +
                    ", msg='" + msg + '\'' +
                    ", data=" + data +
                    '}';
        }

        @Keep
        public static class Data {
            public String token;

            @Override
            public String toString() {
                return "Data{" +
                        "token='" + token + '\'' +
                        '}';
            }
        }
    }
}
