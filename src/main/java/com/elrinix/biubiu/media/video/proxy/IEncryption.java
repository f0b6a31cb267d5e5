package com.elrinix.biubiu.media.video.proxy;

/**
 * Encryption proxy.
 */
public interface IEncryption {

    /**
     * Auto select an encode type.
     */
    int ENCODE_TYPE_AUTO = 1;

    /**
     * Select the WG internal implementation.
     */
    int ENCODE_TYPE_WG_INTERNAL = 2;
    /**
     * Select the WG external implementation.
     */
    int ENCODE_TYPE_WG_EXTERNAL = 3;

    /**
     * Select m8 encryption.
     */
    int ENCODE_TYPE_M8 = 4;

    /**
     * Select m9 encryption.
     */
    int ENCODE_TYPE_M9 = 5;
    /**
     * Value 0, the only type outside the 1 to 5 range of the other constants. The encodeType
     * params below list only AUTO and the two WG types, so this interface does not fix how an
     * implementation treats this value, or M8 and M9.
     */
    int ENCODE_TYPE_NONE = 0;

    /**
     * Init state of the encryption module.
     * @return true if already initialized.
     */
    boolean isInitSuccess();

    /**
     * Encrypt the raw data with encode type.
     * @param encodeType #ENCODE_TYPE_AUTO, #ENCODE_TYPE_WG_INTERNAL, #ENCODE_TYPE_WG_EXTERNAL
     * @param data the raw data
     * @return the encrypted data
     */
    byte[] encrypt(int encodeType, byte[] data);

    /**
     * Decrypt the encrypted data.
     * @param encodeType  #ENCODE_TYPE_AUTO, #ENCODE_TYPE_WG_INTERNAL, #ENCODE_TYPE_WG_EXTERNAL
     * @param data the encrypted data
     * @return decrypted data
     */
    byte[] decrypt(int encodeType, byte[] data);

    /**
     * Encrypt the raw string.
     *
     * @param encodeType  #ENCODE_TYPE_AUTO, #ENCODE_TYPE_WG_INTERNAL, #ENCODE_TYPE_WG_EXTERNAL
     * @param s the raw string
     * @param urlEncode whether to url encode the result
     * @return the string encrypted
     */
    String encrypt(int encodeType, String s, boolean urlEncode);
}
