/*
 * Stand-in for the WindVane hybrid SDK (android.taobao.windvane, not served), under the scrambled
 * name the app uses: the package-app monitor (slot d of i). It keeps the app start time it is
 * given and reports nothing.
 */
package android.taobao.windvane.monitor;

public class j {

    private long startAppTime;

    public void uploadStartAppTime(long time) {
        startAppTime = time;
    }
}
