/*
 * Lists the six runtime permissions the library handles. Each constant carries its Android
 * manifest permission string, a fixed key string and a short name, and the permission and key
 * fields are public and not final.
 */
package com.elrinix.xlib.permission.common;

import android.Manifest;

public enum PermType {
    /**
     * values() returns these in declaration order, from PHONE to AUDIO.
     */
    PHONE(Manifest.permission.READ_PHONE_STATE, "B8A9E42B073003E06AA27262BD1D6663", "tel"),
    STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, "F38081A8477DB41F0615CF3BCB4939A2", "sto"),
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, "5B97E4783DD9091C5BB88258DF04FF1F", "loc"),
    GET_ACCOUNT(Manifest.permission.GET_ACCOUNTS, "5bc88ceba403b8ef7a3510080d71f438", "get_acct"),
    CAMERA(Manifest.permission.CAMERA, "5B97E4783DD9091C5BB88258DF04001F", "camera"),
    AUDIO(Manifest.permission.RECORD_AUDIO, "F8E91FE630823F973CB05411F7DB9E2D", "audio");

    public String permission;
    public String key;
    private String shortName;

    PermType(String permission, String key, String shortName) {
        this.permission = permission;
        this.key = key;
        this.shortName = shortName;
    }
}
