/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the server
 * environment.
 */
package android.taobao.windvane.config;

public enum EnvEnum {
    ONLINE
}
