/*
 * Stand-in for the old Taobao security guard SDK (com.taobao.wireless.security.sdk, not served).
 * Signing is an HMAC-SHA256 of the INPUT parameter keyed with the app key, in hex.
 */
package com.taobao.wireless.security.sdk;

import android.content.Context;

import com.taobao.wireless.security.sdk.securesignature.ISecureSignatureComponent;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGuardManager {

    private static final SecurityGuardManager INSTANCE = new SecurityGuardManager();

    private final ISecureSignatureComponent secureSignatureComp = new ISecureSignatureComponent() {
        @Override
        public String signRequest(SecurityGuardParamContext paramContext) {
            if (paramContext == null || paramContext.appKey == null || paramContext.paramMap == null
                    || paramContext.paramMap.get("INPUT") == null) {
                return null;
            }
            try {
                Charset utf8 = Charset.forName("UTF-8");
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(paramContext.appKey.getBytes(utf8), "HmacSHA256"));
                byte[] sign = mac.doFinal(paramContext.paramMap.get("INPUT").getBytes(utf8));
                StringBuilder sb = new StringBuilder(sign.length * 2);
                for (byte b : sign) {
                    sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
                }
                return sb.toString();
            } catch (Exception e) {
                return null;
            }
        }
    };

    private SecurityGuardManager() {
    }

    /**
     * Null without a context, as the SDK does.
     */
    public static SecurityGuardManager getInstance(Context context) {
        return context == null ? null : INSTANCE;
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return secureSignatureComp;
    }
}
