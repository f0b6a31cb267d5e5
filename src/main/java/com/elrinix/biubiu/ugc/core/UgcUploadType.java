/*
 * Identifies which handler produced a response, taken from its getType().
 */
package com.elrinix.biubiu.ugc.core;

public enum UgcUploadType {
    MANAGER,
    VIDEO,
    CHALLENGE,
    INFO,
}
