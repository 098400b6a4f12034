/*
 * Lazily created singleton that answers connectivity questions using the system
 * ConnectivityManager. init must be called with a Context first. Until then manager is null, and
 * every query reports no connection (false or 0). Each query reads the mobile and Wi-Fi
 * NetworkInfo and counts CONNECTED or CONNECTING as connected. A missing NetworkInfo counts as
 * disconnected.
 */
package com.obbera.oneschool.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;

public class CheckNetUtils {
    private Context mContext;
    private static CheckNetUtils instance;

    private CheckNetUtils() {
    }

    public static CheckNetUtils getInstance() {
        if (instance == null) {
            instance = new CheckNetUtils();
        }
        return instance;
    }

    ConnectivityManager manager;

    public void init(Context context) {
        this.mContext = context;
        manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean checkNetworkState() {
        if (manager == null) {
            return false;
        }
        // getNetworkInfo is called once for the null check and again for the state, so a null
        // result gives a null state instead of an exception.
        State gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() : null;
        State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() : null;
        boolean isMoblie = gprs != null && (gprs == State.CONNECTED || gprs == State.CONNECTING);
        boolean isWifi = wifi != null && (wifi == State.CONNECTED || wifi == State.CONNECTING);
        return isWifi || isMoblie;
    }

    /**
     * @return GPRS返回2,Wifi返回1,未连接返回0
     */
    public int getNetworkState() {
        if (manager == null) {
            return 0;
        }
        State gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null ? manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() : null;
        State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() : null;
        boolean isMoblie = gprs != null && (gprs == State.CONNECTED || gprs == State.CONNECTING);
        boolean isWifi = wifi != null && (wifi == State.CONNECTED || wifi == State.CONNECTING);
        // Wi-Fi wins: when Wi-Fi and mobile are both up, this returns 1, not 2.
        if (isWifi) {
            return 1;
        } else if (isMoblie) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Ignores mobile data, so a phone on mobile only returns false.
     */
    public boolean isWifiContected() {
        if (manager == null) {
            return false;
        }
        State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null ? manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() : null;
        return wifi != null && (wifi == State.CONNECTED || wifi == State.CONNECTING);
    }

}
