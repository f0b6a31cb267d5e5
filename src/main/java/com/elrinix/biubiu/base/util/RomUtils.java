/*
 * Detects MIUI and EMUI ROMs. At class load it tries to read /system/build.prop into a Properties
 * object; if that fails the reader stays null and each check falls back to one system property
 * read through reflection on android.os.SystemProperties. With build.prop loaded, any one of
 * several keys or a matching Build.MANUFACTURER counts as a match.
 */
package com.elrinix.biubiu.base.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public final class RomUtils {
    private static BuildPropReader buildProp;

    static {
        try {
            buildProp = new BuildPropReader();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isMiui() {
        // In the fallback only the version name property is checked, and an empty result counts as
        // not MIUI.
        return buildProp == null
                ? !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", ""))
                : buildProp.getProperty("ro.miui.ui.version.code") != null
                || buildProp.getProperty("ro.miui.ui.version.name") != null
                || buildProp.getProperty("ro.miui.internal.storage") != null
                || "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static boolean isEmui() {
        return buildProp == null
                ? !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui", ""))
                : buildProp.getProperty("ro.build.hw_emui_api_level") != null
                || buildProp.getProperty("ro.build.version.emui") != null
                || "HUAWEI".equals(Build.MANUFACTURER);
    }

    /**
     * Calls the hidden static SystemProperties.get(key, default), so the receiver passed to invoke
     * is ignored; any reflection failure is printed and defaultValue is returned.
     */
    @SuppressLint("PrivateApi")
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method api = c.getMethod("get", String.class, String.class);
            value = (String) api.invoke(c, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private static final class BuildPropReader {
        private final Properties properties;

        /**
         * Closes the stream whether or not loading succeeds, and rethrows the IOException so the
         * static initializer leaves buildProp null.
         */
        BuildPropReader() throws IOException {
            this.properties = new Properties();
            FileInputStream stream;
            stream = null;
            try {
                // opens build.prop and loads its properties
                stream = new FileInputStream(new File(
                        Environment.getRootDirectory(), "build.prop"));
                this.properties.load(stream);
            } catch (IOException e) {
                throw e;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }

        }

        /**
         * Returns null for a key that build.prop does not define.
         */
        public final String getProperty(String key) {
            return this.properties.getProperty(key);
        }
    }
}
