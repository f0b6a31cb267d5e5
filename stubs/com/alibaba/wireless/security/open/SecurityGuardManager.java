/*
 * Stand-in for the Alibaba security guard SDK (com.alibaba.wireless.security.open, not served).
 * No security image, no native code: the static-data "encryption" is a plain XOR with a key
 * stream derived from the key id and auth code (so encrypt then decrypt with the same pair gives
 * the input back), signing is an HMAC-SHA256 in hex, and the UMID token is a random id kept per
 * install in the "security_guard" preferences.
 */
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.wireless.security.open.initialize.IInitializeComponent;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.alibaba.wireless.security.open.umid.IUMIDComponent;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGuardManager {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final IInitializeComponent INITIALIZER = new Initializer();
    private static volatile SecurityGuardManager instance;

    private volatile Context context;
    private final IStaticDataEncryptComponent staticDataEncryptComp = new StaticDataEncrypt();
    private final ISecureSignatureComponent secureSignatureComp = new SecureSignature();
    private final IUMIDComponent umidComp = new Umid();

    private SecurityGuardManager() {
    }

    public static IInitializeComponent getInitializer() {
        return INITIALIZER;
    }

    public static SecurityGuardManager getInstance(Context context) throws SecException {
        if (context == null) {
            throw new SecException("context is null", 101);
        }
        if (instance == null) {
            synchronized (SecurityGuardManager.class) {
                if (instance == null) {
                    instance = new SecurityGuardManager();
                }
            }
        }
        Context app = context.getApplicationContext();
        instance.context = app != null ? app : context;
        return instance;
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return staticDataEncryptComp;
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return secureSignatureComp;
    }

    public IUMIDComponent getUMIDComp() {
        return umidComp;
    }

    private static final class Initializer implements IInitializeComponent {
        @Override
        public int initialize(Context context) throws SecException {
            getInstance(context);
            return 0;
        }
    }

    private static final class StaticDataEncrypt implements IStaticDataEncryptComponent {
        @Override
        public byte[] staticBinarySafeEncryptNoB64(int algorithm, String key, byte[] data, String authCode)
                throws SecException {
            return xor(key, data, authCode);
        }

        @Override
        public byte[] staticBinarySafeDecryptNoB64(int algorithm, String key, byte[] data, String authCode)
                throws SecException {
            return xor(key, data, authCode);
        }

        /**
         * Block i of the key stream is SHA-256(key ":" authCode ":" i).
         */
        private static byte[] xor(String key, byte[] data, String authCode) throws SecException {
            if (key == null || data == null) {
                throw new SecException("key or data is null", 301);
            }
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] out = new byte[data.length];
                byte[] block = null;
                for (int i = 0; i < data.length; i++) {
                    if (i % 32 == 0) {
                        String seed = key + ":" + (authCode == null ? "" : authCode) + ":" + (i / 32);
                        block = digest.digest(seed.getBytes(UTF8));
                    }
                    out[i] = (byte) (data[i] ^ block[i % 32]);
                }
                return out;
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new SecException(e.toString(), 399);
            }
        }
    }

    private static final class SecureSignature implements ISecureSignatureComponent {
        @Override
        public String signRequest(SecurityGuardParamContext paramContext, String authCode) throws SecException {
            if (paramContext == null || paramContext.paramMap == null || paramContext.appKey == null) {
                throw new SecException("bad sign parameters", 601);
            }
            String input = paramContext.paramMap.get("INPUT");
            if (input == null) {
                throw new SecException("no INPUT to sign", 601);
            }
            try {
                String macKey = paramContext.appKey + (authCode == null ? "" : authCode);
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(macKey.getBytes(UTF8), "HmacSHA256"));
                byte[] sign = mac.doFinal(input.getBytes(UTF8));
                StringBuilder sb = new StringBuilder(sign.length * 2);
                for (byte b : sign) {
                    sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
                }
                return sb.toString();
            } catch (Exception e) {
                throw new SecException(e.toString(), 699);
            }
        }
    }

    private final class Umid implements IUMIDComponent {
        @Override
        public int initUMIDSync(int env) throws SecException {
            getSecurityToken(env);
            return 200;
        }

        @Override
        public synchronized String getSecurityToken(int env) throws SecException {
            SharedPreferences preferences = context.getSharedPreferences("security_guard", Context.MODE_PRIVATE);
            String token = preferences.getString("umid_token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                preferences.edit().putString("umid_token", token).commit();
            }
            return token;
        }
    }
}
