/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the base of a
 * handler that WVConfigManager calls for one named config.
 */
package android.taobao.windvane.config;

public abstract class WVConfigHandler {
}
