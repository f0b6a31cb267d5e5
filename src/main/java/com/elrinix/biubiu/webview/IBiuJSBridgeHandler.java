/*
 * Lets BiuJSBridge ask which actions a handler claims and which router module name to use for
 * them.
 */
package com.elrinix.biubiu.webview;

public interface IBiuJSBridgeHandler {
    String getModuleName();

    boolean isInAction(String actionName);
}
