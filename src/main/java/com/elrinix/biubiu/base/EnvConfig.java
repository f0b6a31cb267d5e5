/*
 * Reads the developer environment mode from the "env_develop" preferences, treating an unset mode
 * as "release"; isRelease matches that exact string.
 */
package com.elrinix.biubiu.base;

import android.content.Context;

/**
 * 开发配置
 * 从本地env_develop获取
 */
public final class EnvConfig {

    public static String getEnvMode() {
        return AppGlobals.getContext().getSharedPreferences("env_develop", Context.MODE_PRIVATE)
                .getString("env_mode", "release");
    }

    public static boolean isRelease() {
        return getEnvMode().equals("release");
    }
}
