/*
 * Holds one floating operation's id and the jumpUrl opened on click.
 */
package com.elrinix.biubiu.operation;

import com.elrinix.biubiu.request.core.INoneProguard;

public class OperationBean implements INoneProguard {
    public String id;
    public String jumpUrl;
}
