/*
 * Server-side failure: the no-argument form uses code -1 and a fixed message, while the other
 * passes the server's code and message straight through.
 */
package com.elrinix.biubiu.framework.arch.failure;

/**
 * 服务器返回错误
 */
public final class ServerFailure extends Failure {

    public ServerFailure() {
        super(-1, "Unknown server error!");
    }

    /**
     * 服务器返回错误的时候，可以直接传递code和msg过来
     */
    public ServerFailure(int code, String message) {
        super(code, message);
    }
}
