/*
 * Mutable carrier of a status code and typed data; the constructor leaves message null.
 */
package com.elrinix.xlib.network.http.result;

public final class ResultHolder<T> {
    public int code;
    public String message;
    public T data;

    public ResultHolder(int code, T data) {
        this.code = code;
        this.data = data;
    }
}
