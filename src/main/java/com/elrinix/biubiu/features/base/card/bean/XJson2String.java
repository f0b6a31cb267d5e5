/*
 * Runtime-retained Moshi qualifier marking String fields that Xjson2StringAdapter converts to and
 * from raw JSON.
 */
package com.elrinix.biubiu.features.base.card.bean;

import com.squareup.moshi.JsonQualifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@JsonQualifier
@Retention(RetentionPolicy.RUNTIME)
@interface XJson2String {}
