/*
 * Stand-in for the old Taobao security guard SDK (not served): request signing.
 */
package com.taobao.wireless.security.sdk.securesignature;

import com.taobao.wireless.security.sdk.SecurityGuardParamContext;

public interface ISecureSignatureComponent {
    /**
     * Signs paramContext.paramMap.get("INPUT") for paramContext.appKey; null when it cannot.
     */
    String signRequest(SecurityGuardParamContext paramContext);
}
