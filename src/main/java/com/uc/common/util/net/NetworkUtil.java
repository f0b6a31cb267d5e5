/*
 * Finds a connected network through the system ConnectivityManager. It keeps the last result in a
 * volatile field that NetworkChangeReceiver refreshes.
 */
package com.uc.common.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.uc.common.util.log.ILogger;
import com.uc.common.util.log.LogUtil;
import com.elrinix.common.util.os.AppContext;

public final class NetworkUtil {
    static volatile NetworkInfo activeNetwork;

    public NetworkUtil() {
        super();
    }

    /**
     * Returns the active network when it is connected, otherwise the first connected entry from
     * getAllNetworkInfo, otherwise null. A missing ConnectivityManager is logged with level 5 and
     * gives null. Any exception, such as an unset AppContext.appContext, also gives null.
     */
    public static NetworkInfo getCurrentNetworkInfo() {
        NetworkInfo result;
        try {
            result = null;
            ConnectivityManager manager = (ConnectivityManager)AppContext.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(manager == null) {
                ILogger logger = LogUtil.logger;
                if(logger != null) {
                    logger.log(5, "NetworkUtil", "ConnectivityManager==null");
                }
            }
            else {
                result = manager.getActiveNetworkInfo();
                boolean connected;
                try {
                    connected = NetworkUtil.isConnected(result);
                }
                catch(Exception e) {
                    // If the connection check itself throws, the active network is returned
                    // unchecked.
                    return result;
                }
                if(!connected) {
                    NetworkInfo[] allInfos = manager.getAllNetworkInfo();
                    if(allInfos != null) {
                        int count = allInfos.length;
                        for(int i = 0; i < count; ++i) {
                            result = allInfos[i];
                            if(NetworkUtil.isConnected(result)) {
                                return result;
                            }
                        }
                    }
                    // Reached when no entry is connected, so the last entry scanned is not
                    // returned.
                    result = null;
                }
            }
        }
        catch(Exception e) {
            result = null;
        }
        return result;
    }

    private static boolean isConnected(NetworkInfo nwi) {
        // A null NetworkInfo counts as not connected.
        return nwi != null && nwi.isConnected() ? true : false;
    }
}
