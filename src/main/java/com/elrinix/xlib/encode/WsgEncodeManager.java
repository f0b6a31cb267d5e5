package com.elrinix.xlib.encode;

import android.util.Base64;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;

import java.nio.charset.Charset;

/**
 * Encrypts data with the security guard's static keys. Output: a {@link #version}-byte header
 * holding the key id as a big-endian short, then the cipher text; whoever holds the same key
 * decrypts it with staticBinarySafeDecryptNoB64(16, keyId, cipher, sceneId).
 * <p>
 * Set up once by the app (config, staticDataEncryptComp, initialized); until then every encode
 * throws SecException.
 */
public final class WsgEncodeManager {

    public enum Type {
        Internal,
        External
    }

    /**
     * Length in bytes of the header in front of the cipher text.
     */
    public static int version = 2;

    private static final int ALGORITHM = 16;

    private static final WsgEncodeManager INSTANCE = new WsgEncodeManager();

    public volatile boolean initialized;
    public volatile WsgConfig config;
    public volatile IStaticDataEncryptComponent staticDataEncryptComp;

    private WsgEncodeManager() {
    }

    public static WsgEncodeManager getInstance() {
        return INSTANCE;
    }

    public byte[] encodeBytes(byte[] data, Type type) throws SecException {
        WsgConfig config = this.config;
        IStaticDataEncryptComponent component = this.staticDataEncryptComp;
        if (config == null || component == null) {
            throw new SecException("wsg not init success", -1);
        }

        String keyId = type == Type.Internal ? config.appKey : config.appSecret;
        byte[] cipher = component.staticBinarySafeEncryptNoB64(ALGORITHM, keyId, data, config.sceneId);
        if (cipher == null) {
            throw new SecException("wsg encrypt returned null", -1);
        }

        byte[] result = new byte[version + cipher.length];
        short id = Short.parseShort(keyId);
        result[0] = (byte) (id >> 8);
        result[1] = (byte) id;
        System.arraycopy(cipher, 0, result, version, cipher.length);
        return result;
    }

    /**
     * encodeBytes of the UTF-8 text, as Base64 without line breaks.
     */
    public String encodeString(String text, Type type) throws SecException {
        byte[] encoded = encodeBytes(text.getBytes(Charset.forName("UTF-8")), type);
        return Base64.encodeToString(encoded, Base64.NO_WRAP);
    }

    /**
     * Reads the key id from a header written by encodeBytes.
     */
    public static short readShort(byte[] header) {
        return (short) (((header[0] & 0xff) << 8) | (header[1] & 0xff));
    }
}
