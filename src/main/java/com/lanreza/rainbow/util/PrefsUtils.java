/*
 * Stores and reads string values in a private SharedPreferences file named "rainbow", reached
 * through the application in RainbowManager. Failures are caught: a write then reports false and a
 * read returns the caller's default.
 */
package com.lanreza.rainbow.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanreza.rainbow.RainbowManager;

public final class PrefsUtils
{
    private static SharedPreferences getPrefs(){
        return RainbowManager.getInstance().application.getSharedPreferences("rainbow", Context.MODE_PRIVATE);
    }

    /**
     * 设置一个字符串值
     *
     * @param key   字段名称
     * @param value 字段的值
     */
    public static boolean putString(String key, String value)
    {
        boolean res = false;
        try
        {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(key, value);
            // commit() writes synchronously and returns whether the write succeeded, which becomes
            // the return value.
            res = editor.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    /**
     * 获取一个字符串值
     *
     * @param key          字段名称
     * @param defaultValue 如果没有则返回的默认值
     *
     * @return 字符串值
     */
    public static String getString(String key, String defaultValue)
    {
        String result = defaultValue;
        try
        {
            // An exception, such as an unset application, leaves the result at defaultValue.
            result = getPrefs().getString(key, defaultValue);
        }
        catch (Exception e)
        {
            result = defaultValue;
            e.printStackTrace();
        }

        return result;
    }

}
