/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app uses: the config monitor (slot c of i). The stand-in reports nothing.
 */
package android.taobao.windvane.monitor;

public class c {
}
