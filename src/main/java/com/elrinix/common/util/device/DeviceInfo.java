/*
 * Reads device identifiers and network addresses through Android system services and java.net
 * interfaces, and keeps static caches so later calls can skip the system lookups. Android id,
 * device id and MAC address each pair a cached string with a loaded flag, and each getter sets its
 * flag under its own condition, so some values are read again on later calls. The getters that use
 * AppContext.appContext need that context to be set first. Most failures are swallowed and become
 * an empty string or null rather than an exception.
 */
package com.elrinix.common.util.device;

import android.content.Context;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.elrinix.common.util.os.AppContext;
import com.elrinix.common.util.os.SystemPropertyReader;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.reflect.ReflectUtil;
import com.elrinix.common.util.text.StringUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Get device specific information, eg: android id, device id, mac address, ip address....
 *
 */
public final class DeviceInfo {
    /**
     * Once true, getAndroidId returns the cached androidId without asking Settings again, even
     * when the cached value is empty.
     */
    private static boolean androidIdLoaded = false;
    private static String androidId = "";

    private static boolean deviceIdLoaded = false;
    private static String deviceId = "";

    /**
     * Set only after a non-empty MAC address has been found, so an empty result leads to a fresh
     * lookup on the next call.
     */
    private static boolean macLoaded = false;
    private static String macAddress = "";

    public static String getAndroidId() {
        if (androidIdLoaded) {
            return androidId;
        }
        // Any exception is swallowed and leaves androidId at its earlier value, yet the flag below
        // is still set, so a failed first read is never retried.
        try {
            AssertUtil.checkNotNull(AppContext.appContext, "initialize context first");
            androidId =
                    Settings.Secure.getString(AppContext.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        // Settings.Secure.getString can return null; turning it into an empty string keeps the
        // return value non-null.
        if (androidId == null) {
            androidId = "";
        }
        androidIdLoaded = true;
        return androidId;
    }

    public static String getDeviceId() {
        if (deviceIdLoaded) {
            return deviceId;
        } else {
            deviceId = readDeviceId();
            // Only a non-empty id is cached; a null or empty result makes every later call ask
            // TelephonyManager again, and null is returned as it is.
            if (!StringUtil.isEmpty(deviceId)) {
                deviceIdLoaded = true;
            }
        }
        return deviceId;
    }

    private static String readDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getDeviceId();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Unlike getDeviceId, nothing is cached here: each call asks TelephonyManager and returns null
     * on failure or when the service is missing.
     */
    public static String getSubscriberId() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                return tm.getSubscriberId();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String getMacAddress() {
        if (macLoaded) {
            return macAddress;
        }

        // mac address for Android 6.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                // Returning here leaves macLoaded false and also skips the WifiManager fallback
                // below.
                if (networkInterfaces == null) {
                    return "";
                }
                // The Wi-Fi interface name comes from the wifi.interface system property, with
                // wlan0 as the default; interfaces with no hardware address or with another name
                // are skipped.
                String wlan0 = SystemPropertyReader.getSystemProperty("wifi.interface", "wlan0");
                while (networkInterfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaces.nextElement();
                    byte[] macAddressBytes = networkInterface.getHardwareAddress();
                    if (macAddressBytes == null || macAddressBytes.length == 0) {
                        continue;
                    }
                    if (!wlan0.equalsIgnoreCase(networkInterface.getName())) {
                        continue;
                    }
                    StringBuilder macAddress = new StringBuilder();
                    // Each byte becomes two uppercase hex digits and a colon, and the trailing
                    // colon is then removed; for example the bytes 0x0A and 0x1B give 0A:1B.
                    for (byte b : macAddressBytes) {
                        macAddress.append(String.format("%02X:", b));
                    }
                    if (macAddress.length() > 0) {
                        macAddress.deleteCharAt(macAddress.length() - 1);
                    }
                    String strMacAddr = macAddress.toString();
                    if (!StringUtil.isEmpty(strMacAddr)) {
                        DeviceInfo.macAddress = strMacAddr;
                        macLoaded = true;
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Also reached when the scan found no matching interface. WifiInfo.getMacAddress() may
        // return null here.
        if (StringUtil.isEmpty(macAddress)) {
            // fall back to the mac address reported by WifiManager
            try {
                // An exception here, such as a missing service or null connection info, leaves
                // macAddress unchanged.
                WifiManager wifi =
                        (WifiManager) AppContext.appContext.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                macAddress = info.getMacAddress();
            } catch (Exception ignored) {
            }
        }
        // A null from the fallback becomes an empty string and is not cached, while any non-empty
        // value marks the cache as loaded.
        if (macAddress == null) {
            macAddress = "";
        } else if (TextUtils.isEmpty(macAddress) == false) {
            macLoaded = true;
        }

        return macAddress;
    }

    /**
     * Get IP address of a non-loopback, non-link-local interface, preferring "p2p" and then "wlan" interfaces
     * @return   address or null
     */
    public static String getIpAddress () {
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            if (ifaces == null) {
                return null;
            }
            NetworkInterface chosenIface = null;
            InetAddress chosenAddress = null;
            while(ifaces.hasMoreElements()){
                NetworkInterface curr_ifc = ifaces.nextElement();
                if (curr_ifc == null) {
                    continue;
                }
                Enumeration<InetAddress> curr_inet = curr_ifc.getInetAddresses();
                if (curr_inet == null) {
                    continue;
                }
                while(curr_inet.hasMoreElements()){
                    InetAddress inet = curr_inet.nextElement();
                    if(inet == null) {
                        continue;
                    }

                    // Loopback and link-local addresses are ignored; of the others, the first one
                    // found is kept unless a later one sits on a preferred interface.
                    if(!inet.isLoopbackAddress() && !inet.isLinkLocalAddress() ) {
                        // take the first address found, then switch to a "p2p" interface, or to a "wlan" one
                        // when the current choice is neither
                        if(chosenAddress == null){
                            chosenAddress = inet;
                            chosenIface = curr_ifc;
                        } else {

                            // Example: with interfaces rmnet0, wlan0 and p2p0 seen in that order,
                            // rmnet0 is taken first, wlan0 replaces it because the choice is
                            // neither wlan nor p2p, and p2p0 then replaces wlan0 because the
                            // choice has no p2p; more addresses on the chosen interface never
                            // replace it, since the names match.
                            String familyName = chosenIface.getName();
                            String newIfacName = curr_ifc.getName();
                            if(familyName!= null && !familyName.contains("p2p") && newIfacName!=null && newIfacName.contains("p2p")){
                                chosenAddress = inet;
                                chosenIface = curr_ifc;
                            } else if(familyName!=null && !familyName.contains("wlan") && !familyName.contains("p2p")
                                    && newIfacName!=null && newIfacName.contains("wlan")){
                                chosenAddress = inet;
                                chosenIface = curr_ifc;
                            }
                        }
                    }
                }
            }
            if (chosenAddress!=null) {
                return chosenAddress.getHostAddress();
            }
        } catch (SocketException e) {
        }

        // Reached when no address qualifies or when the interface scan throws a SocketException.
        return null;
    }

    public static void setSoftwareLayer(View view) {
        try {
            // Comparing the -1 value with the reflected LAYER_TYPE_SOFTWARE constant means
            // setLayerType is called unless that constant is -1; both the lookup and the call go
            // through reflection, and any exception is swallowed.
            Integer layer = -1;

            Integer softwareLayerType =
                    ReflectUtil.getStaticField(View.class, "LAYER_TYPE_SOFTWARE");

            if (layer != softwareLayerType.intValue()) {
                View.class.getMethod("setLayerType", int.class, Paint.class)
                        .invoke(view, softwareLayerType, null);
            }
        } catch (Exception e) {
        }
    }
}
