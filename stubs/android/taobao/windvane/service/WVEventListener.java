/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): a listener of the
 * SDK's event service.
 */
package android.taobao.windvane.service;

public interface WVEventListener {
}
