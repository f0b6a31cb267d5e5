/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the extra package's
 * JS bridge plugin "WVReporter". The stand-in's plugins carry no actions.
 */
package android.taobao.windvane.extra.jsbridge;

public class WVReporter {
}
