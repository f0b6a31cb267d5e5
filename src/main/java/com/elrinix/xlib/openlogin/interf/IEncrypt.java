/*
 * Pluggable byte-array transformation that callers supply to encrypt data.
 */
package com.elrinix.xlib.openlogin.interf;

/**
 * 加密接口，提供调用者进行加密。
 */

public interface IEncrypt {
     byte[] encrypt(byte[] bytes);
}
