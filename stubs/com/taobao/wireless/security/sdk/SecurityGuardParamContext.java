/*
 * Stand-in for the old Taobao security guard SDK (com.taobao.wireless.security.sdk, not served):
 * the parameters of a signing request.
 */
package com.taobao.wireless.security.sdk;

import java.util.Map;

public class SecurityGuardParamContext {
    public String appKey;
    public Map<String, String> paramMap;
    public int requestType;
}
