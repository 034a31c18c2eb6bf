/*
 * Fired by the stop alarm, which ScreenReceiver schedules 1.5 minutes after each start alarm, this
 * receiver turns off the network named by the stored connection type. That ends the short window
 * StartReceiver opened. "GPRS" disables mobile data through HandleNetwork, "WIFI" disables Wi-Fi
 * directly, and null or anything else leaves the network alone.
 */
package com.calvetec.batteryAndInternetDataSaver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.calvetec.batteryAndInternetDataSaver.DatabaseHelper;
import com.calvetec.batteryAndInternetDataSaver.HandleNetwork;
import com.calvetec.batteryAndInternetDataSaver.R;

public class StopReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent)
    {
        String connectionType=getConnectionType(context);
        if(connectionType!=null)
        {

            if(connectionType.equals("GPRS"))
            {
                stopGprs(context);
            }
            else if (connectionType.equals("WIFI"))
            {
                stopWiFi(context);
            }

        }
    }

    public String getConnectionType(Context context)
    {
        // The type is looked up fresh on each broadcast, so a type changed after screen-off is the
        // one switched off.
        DatabaseHelper databaseHelper=new DatabaseHelper(context);
        return databaseHelper.getConnectionType();

    }


    public void stopGprs(Context context)
    {
        try
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            HandleNetwork handleNetwork=new HandleNetwork(context);
            // Requests mobile data off without checking the current state; any exception is
            // swallowed.
            handleNetwork.setMobileDataEnabled(false,tm,conman);

        }
        catch(Exception e)
        {

        }


    }
    public void stopWiFi(Context context)
    {
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Turns Wi-Fi off directly through WifiManager rather than through HandleNetwork.
        wifi.setWifiEnabled(false);
    }
    /**
     * Values 1 and 2 pick beep1 and beep2; any other value leaves the player null, and the
     * exception from start is caught, so nothing plays.
     */
    public void beep(Context context,int beepType)
    {
        MediaPlayer mp=null;
        try
        {
            if(beepType==1)
            {
                mp =MediaPlayer.create(context, R.raw.beep1);
            }
            else if(beepType==2)
            {
                mp =MediaPlayer.create(context, R.raw.beep2);
            }
            mp.start();
        }
        catch(Exception e)
        {

        }

    }


}
