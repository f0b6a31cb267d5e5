/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the JS bridge
 * plugin "WVReporter". The stand-in's plugins carry no actions.
 */
package android.taobao.windvane.jsbridge.api;

public class WVReporter {
}
