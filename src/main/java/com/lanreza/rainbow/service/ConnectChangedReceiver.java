/*
 * Turns the device's active network into a small integer type: 1 for wifi, 0 for mobile, -1 for
 * none or any other type. Observers are told only when that type changes. register() installs the
 * one shared receiver for the connectivity and wifi state broadcasts. Each broadcast makes
 * onReceive compute the type again, pass the old and new values to every observer, and then store
 * the new value as the last one seen.
 */
package com.lanreza.rainbow.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class ConnectChangedReceiver extends BroadcastReceiver {

    public interface OnConnectivityObserver{
        void onConnectivityChange(int old_type , int new_type);
    }
    private ConnectChangedReceiver(){

    }
    private static ConnectChangedReceiver instance = null;

    /**
     * Starts at -2, which getNetworkType never returns, so the first broadcast always notifies
     * observers, with old_type -2.
     */
    static int lastNetworkType = -2;
    /**
     * Creates the single receiver lazily; register and unregister both use it.
     */
    public static ConnectChangedReceiver  getInstance(){
        if(instance == null){
            synchronized (ConnectChangedReceiver.class){
                if(instance == null){
                    instance = new ConnectChangedReceiver();
                }
            }
        }
        return instance;
    }
    /**
     * UploadFileService locks on this list while adding or removing its observer; onReceive
     * iterates it directly.
     */
    ArrayList<OnConnectivityObserver> observers = new ArrayList<>();
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || intent.getAction() == null){
            return;
        }
        int type = getNetworkType(context);
        // Example: going from wifi to mobile calls each observer with (1, 0) and then sets
        // lastNetworkType to 0; a repeat broadcast that still reports mobile is ignored.
        if(type != lastNetworkType){
            for(OnConnectivityObserver observer:observers){
                observer.onConnectivityChange(lastNetworkType,type);
            }
            lastNetworkType = type;
        }
    }

    // 1 = wifi, 0 = mobile, -1 = no network or other type
    private static int getNetworkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connMgr == null){
            return -1;
        }
        NetworkInfo ni = connMgr.getActiveNetworkInfo();
        // A missing active network and one that exists but is not connected both count as no
        // network.
        if(ni == null || !ni.isConnected()){
            return -1;
        }
        int type = -1;
        if(ni.getType() == ConnectivityManager.TYPE_WIFI){
            type = 1;                                      //network type as WIFI
        }
        else if(ni.getType() == ConnectivityManager.TYPE_MOBILE){
            type = 0;                                      //network type as MOBILE
        }
        else{
            type = -1;
        }
        return type;
    }

    public static  void register(Context context){
        if(context == null){
            return;
        }
        ConnectChangedReceiver receiver = ConnectChangedReceiver.getInstance();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        context.registerReceiver(receiver,filter);
        getNetworkType(context);
    }

    public static void unregister(Context context) {
        context.unregisterReceiver(instance);
    }
}
