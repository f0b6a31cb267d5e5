/*
 * Base type for failures, holding a public integer code and message. A constructor takes either a
 * raw int or a CODE constant, whose int value it copies into the field.
 */
package com.elrinix.biubiu.framework.arch.failure;

public abstract class Failure {
    public int code;
    public String message;

    public Failure() {
        // The default code -1 is the same value as CODE.NETWORK_ERROR, so the code alone cannot
        // tell these two apart.
        this(-1, "Unknown failure!");
    }

    public Failure(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public Failure(CODE code, String message) {
        this.code = code.code;
        this.message = message;
    }

    /**
     * 定义错误码类型，目前只定义2类
     */
    public enum CODE {
        NETWORK_ERROR(-1),
        EMPTY_DATA(-2);

        private int code;

        CODE(int code) {
            this.code = code;
        }
    }
}
