/*
 * Declares an enum with no constants, so the type has no values.
 */
package com.elrinix.biubiu.base.share.shareaction;

public enum ShareAction {

    ;
}
