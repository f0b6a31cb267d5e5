package com.elrinix.xlib.json;

import com.squareup.moshi.Moshi;

/**
 * 持有{@link Moshi.Builder}的封装类
 */
public final class MoshiHolder {
    public static final class BuilderHolder {
        public Moshi.Builder builder;

        private BuilderHolder() {
            // Each holder starts with its own fresh builder; the private constructor leaves
            // creation to MoshiHolder.
            builder = new Moshi.Builder();
        }
    }
}
