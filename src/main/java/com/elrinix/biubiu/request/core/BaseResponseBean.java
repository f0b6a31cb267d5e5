/*
 * Shared JSON response fields, namely status, message, recoId, online_trace and a meta block,
 * which response beans extend.
 */
package com.elrinix.biubiu.request.core;

/**
 * <p>
 *   基础响应体
 * </p>
 *
 */
public class BaseResponseBean implements INoneProguard {
    public int status;
    public String message;
    public String recoId;
    public String online_trace;
    public Meta meta;
    public static class Meta implements INoneProguard {
        public Option option;
        public static final class Option {
        }
    }

}
