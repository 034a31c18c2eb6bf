/*
 * Fired by the repeating start alarm that ScreenReceiver arms while the screen is off, this
 * receiver turns back on the network named by the stored connection type. "GPRS" enables mobile
 * data through HandleNetwork and "WIFI" enables Wi-Fi through HandleNetwork. Null or any other
 * stored value does nothing, which leaves the network as StopReceiver or screen-off set it.
 */
package com.calvetec.batteryAndInternetDataSaver.receiver;

import android.annotation.SuppressLint;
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

public class StartReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, Intent intent)
    {

        String connectionType=getConnectionType(context);
        if(connectionType!=null)
        {
            if(connectionType.equals("GPRS"))
            {
                startGprs(context);
            }
            else if (connectionType.equals("WIFI"))
            {
                startWiFi(context);

            }
        }



    }

    public String getConnectionType(Context context)
    {
        // Uses a new DatabaseHelper per call, so the type read is the one stored when the alarm
        // fires.
        DatabaseHelper databaseHelper=new DatabaseHelper(context);
        return databaseHelper.getConnectionType();

    }

    public void startGprs(Context context)
    {
        try
        {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int state=tm.getDataState();
            // Mobile data is requested only when it is not already connected; exceptions from the
            // system services or HandleNetwork are swallowed.
            if(state!=TelephonyManager.DATA_CONNECTED)
            {
                final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                HandleNetwork handleNetwork=new HandleNetwork(context);
                handleNetwork.setMobileDataEnabled(true,tm,conman);
            }

        }
        catch(Exception e)
        {

        }


    }
    /**
     * Only beepType 1 or 2 picks a sound. For any other value mp stays null, the call to start
     * throws, the catch absorbs it, and nothing plays.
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
    public void startWiFi(Context context)
    {
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        @SuppressLint("WifiManagerPotentialLeak") HandleNetwork handleNetwork=new HandleNetwork(context);
        handleNetwork.setWiFiOn(wifi);
    }



}
