/*
 * Stand-in for the Taobao ACCS push SDK (com.taobao.accs, not served): its checked exception.
 */
package com.taobao.accs;

public class AccsException extends Exception {
    public AccsException(String message) {
        super(message);
    }
}
