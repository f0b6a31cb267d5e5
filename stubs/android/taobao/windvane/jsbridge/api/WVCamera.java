/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served): the JS bridge plugin
 * "WVCamera". registerUploadService takes the class that uploads taken pictures, kept here.
 */
package android.taobao.windvane.jsbridge.api;

public class WVCamera {

    private static Class<?> uploadService;

    public static synchronized void registerUploadService(Class<?> uploadServiceClass) {
        uploadService = uploadServiceClass;
    }
}
