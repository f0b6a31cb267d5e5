package com.uc.woodpecker.secure;

/**
 * 按字节与密钥循环异或，用于本地保存的设备标识；再异或一次即还原
 */
public final class XorEncryptor {

    public static final byte[] keyA = {
            (byte) 0x5a, (byte) 0x3c, (byte) 0x91, (byte) 0x27, (byte) 0xe4, (byte) 0x68, (byte) 0x0d, (byte) 0xb3
    };

    /**
     * @return 新数组；data 为 null 或密钥为空时返回 null
     */
    public static byte[] xorEncrypt(byte[] data, byte[] key) {
        if (data == null || key == null || key.length == 0) {
            return null;
        }
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }
}
