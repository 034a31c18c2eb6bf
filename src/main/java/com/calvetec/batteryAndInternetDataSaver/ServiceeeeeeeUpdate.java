package com.calvetec.batteryAndInternetDataSaver;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.calvetec.batteryAndInternetDataSaver.receiver.ScreenReceiver;

/**
 * Keeps running so that ScreenReceiver, registered here, hears the screen go on and off: Android
 * delivers those broadcasts only to receivers registered in code.
 */
public class ServiceeeeeeeUpdate extends Service {
    private ScreenReceiver screenReceiver;

    @Override
    public void onCreate()
    {
        super.onCreate();
        IntentFilter filter=new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver=new ScreenReceiver();
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
