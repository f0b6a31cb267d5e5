package com.elrinix.xlib.json;

import com.squareup.moshi.Moshi;

/**
 * 持有{@link Moshi.Builder}的封装类
 */
public final class MoshiHolder {
    public static final class BuilderHolder {
        public Moshi.Builder builder;

        public BuilderHolder() {
            // Each holder starts with its own fresh builder.
            builder = new Moshi.Builder();
        }
    }
}
