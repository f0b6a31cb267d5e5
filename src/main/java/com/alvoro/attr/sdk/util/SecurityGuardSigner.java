/*
 * Signs a string with the com.taobao.wireless.security.sdk signature component, which WsgUtils
 * uses when its version switch is 2. The input goes into a param map under INPUT, with the app key
 * and a fixed request type, and the result of signRequest is returned unchanged. Unlike
 * AlibabaSecurityGuardSigner, it takes no extra-info argument and uses a different request type. A
 * missing manager, a missing component or an exception ends in null; only the missing manager and
 * exceptions are logged.
 */
package com.alvoro.attr.sdk.util;

import android.content.Context;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.SecurityGuardParamContext;
import com.taobao.wireless.security.sdk.securesignature.ISecureSignatureComponent;
import com.alvoro.attr.sdk.log.AttrLog;

import java.util.HashMap;
import java.util.Map;

public final class SecurityGuardSigner {
    public static String sign(Context context, String appKey, String inputStr) {
        String signWithVersion = null;

        try {
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(context);
            if (securityGuardManager != null) {
                ISecureSignatureComponent secureSignatureComponent = securityGuardManager.getSecureSignatureComp();
                if (secureSignatureComponent != null) {
                    Map<String, String> map = new HashMap(3);
                    map.put("INPUT", inputStr);
                    SecurityGuardParamContext paramContext = new SecurityGuardParamContext();
                    paramContext.appKey = appKey;
                    paramContext.paramMap = map;
                    paramContext.requestType = 1;
                    signWithVersion = secureSignatureComponent.signRequest(paramContext);
                }
            } else {
                AttrLog.logWarning("AttrTracker-1.1.2.8", "get SecurityGuardManager failed", new Object[0]);
            }
        } catch (Exception e) {
            AttrLog.logWarning("AttrTracker-1.1.2.8", "", e);
        }

        return signWithVersion;
    }

}
