/*
 * Reads an Android system property by reflection on android.os.SystemProperties, caching the class
 * and its get(String, String) method in static fields after the first lookup. Any failure along
 * the way returns the caller's default.
 */
package com.elrinix.common.util.os;

import java.lang.reflect.Method;

public final class SystemPropertyReader
{

    private static Class<?> systemPropertiesClass;
    private static Method getMethod;

    public static String getSystemProperty(String key, String def)
    {
        String value;
        try
        {
            if (systemPropertiesClass == null)
            {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
            }
            if (getMethod == null)
            {
                getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class, String.class);
            }
            value = (String) getMethod.invoke(null, key, def);

        } catch (Exception e)
        {
            value = def;
        }

        return value;
    }
}
