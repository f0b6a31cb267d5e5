/*
 * Stand-in for the Alibaba security guard SDK (not served): the UMID device token.
 */
package com.alibaba.wireless.security.open.umid;

import com.alibaba.wireless.security.open.SecException;

public interface IUMIDComponent {
    /**
     * Returns 200 once the token is ready.
     */
    int initUMIDSync(int env) throws SecException;

    String getSecurityToken(int env) throws SecException;
}
