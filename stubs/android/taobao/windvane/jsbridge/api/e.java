/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app registers: the JS bridge plugin "WVCamera". a(Class) is, in the SDK,
 * WVCamera.registerUploadService: the class that uploads taken pictures, kept here.
 */
package android.taobao.windvane.jsbridge.api;

public class e {

    private static Class<?> uploadService;

    public static synchronized void a(Class<?> uploadServiceClass) {
        uploadService = uploadServiceClass;
    }
}
