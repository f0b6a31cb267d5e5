/*
 * Signs a string with the com.alibaba.wireless.security.open signature component, which WsgUtils
 * uses when its version switch is 3. The input goes into a param map under INPUT, with the app key
 * and a fixed request type. The extra-info argument is passed to signRequest, and its result is
 * returned unchanged. A missing manager, a missing component or any thrown exception yields null,
 * so callers must treat null as a failed signature.
 */
package com.alvoro.attr.sdk.util;

import android.content.Context;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alvoro.attr.sdk.log.AttrLog;

import java.util.HashMap;
import java.util.Map;

public final class AlibabaSecurityGuardSigner {

    public static String sign(Context context, String appKey, String inputStr, String extraInfo) {
        String signWithVersion = null;

        try {
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(context);
            // Only a null manager is logged; a null signature component falls through without a
            // log line and still returns null.
            if (securityGuardManager != null) {
                ISecureSignatureComponent secureSignatureComponent = securityGuardManager.getSecureSignatureComp();
                if (secureSignatureComponent != null) {
                    Map<String, String> paramMap = new HashMap();
                    paramMap.put("INPUT", inputStr);
                    SecurityGuardParamContext paramContext = new SecurityGuardParamContext();
                    paramContext.appKey = appKey;
                    paramContext.paramMap = paramMap;
                    paramContext.requestType = 3;
                    signWithVersion = secureSignatureComponent.signRequest(paramContext, extraInfo);
                }
            } else {
                AttrLog.logWarning("AttrTracker-1.1.2.8", "get SecurityGuardManager failed", new Object[0]);
            }
        } catch (Exception exception) {
            AttrLog.logWarning("AttrTracker-1.1.2.8", "", exception);
        }

        return signWithVersion;
    }
}
