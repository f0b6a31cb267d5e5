/*
 * Reports whether the device has an active, available network connection. It uses the application
 * stored in RainbowManager, and any failure, including an unset application, gives false.
 */
package com.lanreza.rainbow.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanreza.rainbow.RainbowManager;

public final class NetworkUtils
{

    /**
     * 判定当前网络是否可用
     *
     * @return 是否可用
     */
    public static boolean isNetworkAvailable()
    {
        boolean isNetworkAvailable = false;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) RainbowManager.getInstance().application.getSystemService(
                    Context.CONNECTIVITY_SERVICE
            );
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network.
            if (ni != null && ni.isAvailable())
            {
                isNetworkAvailable = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            isNetworkAvailable = false;
        }
        return isNetworkAvailable;
    }

}
