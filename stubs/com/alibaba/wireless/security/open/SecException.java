/*
 * Stand-in for the Alibaba security guard SDK (com.alibaba.wireless.security.open, not served):
 * the checked exception its components throw, carrying the SDK's error code.
 */
package com.alibaba.wireless.security.open;

public class SecException extends Exception {

    private final int errorCode;

    public SecException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
