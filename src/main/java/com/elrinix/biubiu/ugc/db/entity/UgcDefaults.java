/*
 * Style type defaults; these statics are not final and are read each time a UgcVideoUploadEntity
 * is built.
 */
package com.elrinix.biubiu.ugc.db.entity;

/**
 * Desc: UGC 实体默认值
 */
public final class UgcDefaults {
    public static int DEFAULT_STYLE_TYPE = 622;

    public static int DEFAULT_STYLE_TYPE_ALT = 622001;
}
