/*
 * Client-side failure that always has code -1 and either a fixed message or one the caller
 * supplies.
 */
package com.elrinix.biubiu.framework.arch.failure;

/**
 * 未知客户端错误，网络之外的
 */
public final class ClientFailure extends Failure {
    public ClientFailure() {
        super(-1, "Unknown client error!");
    }

    public ClientFailure(String message) {
        super(-1, message);
    }
}
