/*
 * Empty type with no members; PlayerState refers to it through its handle field.
 */
package com.elrinix.biubiu.base.video.state;

public final class PlayerHandle {

}
