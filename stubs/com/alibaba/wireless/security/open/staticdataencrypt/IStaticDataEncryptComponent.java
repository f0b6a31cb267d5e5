/*
 * Stand-in for the Alibaba security guard SDK (not served): symmetric encryption with the static
 * keys kept in the security image, addressed by key id.
 */
package com.alibaba.wireless.security.open.staticdataencrypt;

import com.alibaba.wireless.security.open.SecException;

public interface IStaticDataEncryptComponent {
    byte[] staticBinarySafeEncryptNoB64(int algorithm, String key, byte[] data, String authCode) throws SecException;

    byte[] staticBinarySafeDecryptNoB64(int algorithm, String key, byte[] data, String authCode) throws SecException;
}
