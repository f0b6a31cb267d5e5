/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app registers: the JS bridge plugin "WVBluetooth". The stand-in's plugins carry no actions.
 */
package android.taobao.windvane.jsbridge.api;

public class d {
}
