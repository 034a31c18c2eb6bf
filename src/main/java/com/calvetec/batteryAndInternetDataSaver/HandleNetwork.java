package com.calvetec.batteryAndInternetDataSaver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Turns mobile data and Wi-Fi on or off for the receivers.
 */
public class HandleNetwork {

    public HandleNetwork(Context context)
    {
    }

    /**
     * Switching mobile data needs MODIFY_PHONE_STATE, which Android grants to system apps only;
     * without it this throws, and the callers catch it.
     */
    public void setMobileDataEnabled(boolean enabled, TelephonyManager tm, ConnectivityManager conman)
    {
        tm.setDataEnabled(enabled);
    }

    public void setWiFiOn(WifiManager wifi)
    {
        wifi.setWifiEnabled(true);
    }
}
