/*
 * Reacts to boot and screen on/off broadcasts by switching whichever network the stored connection
 * type names, and while the screen is off it schedules repeating alarms that briefly bring that
 * network back. On screen-off it disables the network and arms two alarms: one wakes StartReceiver
 * and the other wakes StopReceiver 1.5 minutes later. On screen-on it cancels both alarms and
 * re-enables the network. On boot it stores "NONE" as the type and opens MainActivity after a
 * delay. Unless an exception occurs, every broadcast then starts ServiceeeeeeeUpdate with the
 * current screen state.
 */
package com.calvetec.batteryAndInternetDataSaver.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.calvetec.batteryAndInternetDataSaver.DatabaseHelper;
import com.calvetec.batteryAndInternetDataSaver.HandleNetwork;
import com.calvetec.batteryAndInternetDataSaver.MainActivity;
import com.calvetec.batteryAndInternetDataSaver.ServiceeeeeeeUpdate;

public class ScreenReceiver extends BroadcastReceiver {
    /**
     * Set only in the two screen branches, so for a boot broadcast it keeps its default false, and
     * that is the value the service receives.
     */
    private boolean screenOn;
    private boolean isBoot=false;
    /**
     * Each schedule or cancel call fetches the alarm service again into these fields, so nothing
     * relies on them between broadcasts.
     */
    AlarmManager startAlarm;
    AlarmManager stopAlarm;
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        try
            {
                if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
                {
                    // reset the stored connection type on boot
                    DatabaseHelper databaseHelper=new DatabaseHelper(context);
                    // With "NONE" stored, the enableNetwork call below matches neither "GPRS" nor
                    // "WIFI" and changes nothing.
                    databaseHelper.setConnectionType("NONE");
                    enableNetwork(context);
                    // The Handler uses the main looper because onReceive runs there; MainActivity
                    // opens 10000 ms (10 s) later with the OnBoot extra set.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent mainActivityIntent = new Intent(context, MainActivity.class);
                            mainActivityIntent.putExtra("OnBoot", true);
                            // Required because the context is not an Activity, so the activity has
                            // to start in a new task.
                            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(mainActivityIntent);
                        }
                    },10000);

                }
                else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
                {
                    screenOn = true;
                    // Cancelling first keeps a pending StopReceiver alarm from turning the network
                    // off again while the screen is on.
                    stopAlarmManager(context);
                    enableNetwork(context);

                }
                else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                {
                    screenOn = false;
                    // The network goes off before the alarms are armed, and the first start alarm
                    // comes 13.5 minutes later, so the network stays off at least that long unless
                    // the screen turns on.
                    disableNetwork(context);
                    startAlarmManager(context);

                }
                // Reached for any action, boot included, so the service gets the screen state each
                // time.
                Intent i = new Intent(context, ServiceeeeeeeUpdate.class);
                i.putExtra("screen_state", screenOn);
                context.startService(i);
        }
        catch(Exception e)
        {
            // Any failure here, such as a null action, ends handling and the service is not
            // started.
            System.out.println("xxx main service error");
        }
    }

    /**
     * Only the exact strings "GPRS" and "WIFI" cause an action; null or any other stored value
     * leaves the network untouched.
     */
    public void enableNetwork(Context context)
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
    public void disableNetwork(Context context)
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
    /**
     * Uses a new DatabaseHelper on each call, so each lookup sees the value stored at that moment.
     */
    public String getConnectionType(Context context)
    {
        DatabaseHelper databaseHelper=new DatabaseHelper(context);
        return databaseHelper.getConnectionType();

    }



    public void startGprs(Context context)
    {
        try
            {

                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int state=tm.getDataState();
                // Mobile data is requested only when telephony does not already report it
                // connected; exceptions are swallowed.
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
    public void startWiFi(Context context)
    {
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        @SuppressLint("WifiManagerPotentialLeak") HandleNetwork handleNetwork=new HandleNetwork(context);
        handleNetwork.setWiFiOn(wifi);
    }
    public void stopGprs(Context context)
    {
        // Unlike startGprs, this asks for data to be disabled without checking the current state;
        // exceptions are swallowed.
        try
            {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                HandleNetwork handleNetwork=new HandleNetwork(context);
                handleNetwork.setMobileDataEnabled(false,tm,conman);

        }
        catch(Exception e)
        {

        }


    }
    public void stopWiFi(Context context)
    {
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Turns Wi-Fi off directly through WifiManager, while startWiFi goes through
        // HandleNetwork.
        wifi.setWifiEnabled(false);
    }

    //set alarm
    public void startAlarmManager(Context context) {
        Long currentTime = System.currentTimeMillis();
        Long Minute = 60 * 1000L;
        // INTERVAL is 13.5 × 60000 = 810000 ms and STOP_DELAY is 90000 ms. For a screen-off at
        // 0:00, the network turns on at 13:30 and off at 15:00, then on at 27:00 and off at 28:30,
        // and so on.
        Long INTERVAL = (long)(13.5 * Minute);
        Long STOP_DELAY = (long)(1.5*Minute);

        Long START_TIME =  currentTime + INTERVAL;
        //startTimer

        Intent startIntent=new Intent(context, StartReceiver.class);

        // Request code 123 plus the StartReceiver intent must match stopAlarmManager for cancel to
        // find this PendingIntent. Scheduling the same PendingIntent again replaces the earlier
        // alarm rather than adding one.
        PendingIntent startPendingIntent =  PendingIntent.getBroadcast(context, 123, startIntent, 0);
        startAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        startAlarm.setRepeating(AlarmManager.RTC_WAKEUP, START_TIME, INTERVAL, startPendingIntent);

        //stopTimer
        Intent stopIntent=new Intent(context, StopReceiver.class);
        PendingIntent stopPendingIntent =  PendingIntent.getBroadcast(context, 456, stopIntent, 0);
        stopAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time even while the device sleeps, so the cycle continues
        // with the screen off.
        stopAlarm.setRepeating(AlarmManager.RTC_WAKEUP, START_TIME+STOP_DELAY, INTERVAL, stopPendingIntent);

    }


    public void stopAlarmManager(Context context) {

        //CancelStartTimer
        Intent startIntent=new Intent(context, StartReceiver.class);

        // AlarmManager cancels by PendingIntent equality, so these are rebuilt with the same
        // receiver classes and request codes (123, 456); cancelling when nothing is scheduled has
        // no effect.
        PendingIntent startPendingIntent =  PendingIntent.getBroadcast(context, 123, startIntent, 0);
        startAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        startAlarm.cancel(startPendingIntent);


        //CancelStopTimer
        Intent stopIntent=new Intent(context, StopReceiver.class);

        PendingIntent stopPendingIntent =  PendingIntent.getBroadcast(context, 456, stopIntent, 0);
        stopAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        stopAlarm.cancel(stopPendingIntent);
    }



}
