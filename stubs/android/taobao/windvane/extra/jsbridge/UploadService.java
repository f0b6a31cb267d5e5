/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the picture upload
 * service of the WVCamera plugin. It uploads nothing.
 */
package android.taobao.windvane.extra.jsbridge;

public class UploadService {
}
