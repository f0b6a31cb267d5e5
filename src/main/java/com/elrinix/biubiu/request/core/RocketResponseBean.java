/*
 * Generic response holding a status, a message and an untyped data value.
 */
package com.elrinix.biubiu.request.core;

/**
 * @Desc：带有data字段的响应体
 */
public class RocketResponseBean implements INoneProguard {
    public int status;
    public String message;
    public Object data;
}
