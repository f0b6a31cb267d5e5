/*
 * Stand-in for the Alibaba security guard SDK (not served): request signing.
 */
package com.alibaba.wireless.security.open.securesignature;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;

public interface ISecureSignatureComponent {
    /**
     * Signs paramContext.paramMap.get("INPUT") for paramContext.appKey; authCode picks the key set.
     */
    String signRequest(SecurityGuardParamContext paramContext, String authCode) throws SecException;
}
