/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app registers: the picture upload service of the WVCamera plugin. It uploads nothing.
 */
package android.taobao.windvane.extra.jsbridge;

public class b {
}
