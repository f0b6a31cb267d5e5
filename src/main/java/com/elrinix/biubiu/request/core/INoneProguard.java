package com.elrinix.biubiu.request.core;

/**
 * @Desc：不需要混淆的出入参实现
 */
public interface INoneProguard {
}
