/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app uses: the monitor that takes the performance, error and JS bridge reports
 * (slots a, b and e of i). The stand-in reports nothing.
 */
package android.taobao.windvane.monitor;

public class h {
}
