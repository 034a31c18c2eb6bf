/*
 * Plays through the app's life in order: launch with Wi-Fi active, service creation, boot, the
 * delayed OnBoot launch, screen off, each alarm firing, then screen on. After each step it prints
 * one line of state. print() reads the stored type, the Wi-Fi and mobile data flags, and each
 * scheduled alarm with the minutes until it fires and its interval. The order matters: the service
 * has to exist before the screen broadcasts are sent, and fire() indexes alarms that only screen
 * off schedules.
 */
package com.calvetec.batteryAndInternetDataSaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the app: Robolectric plays the phone. It does what Android does (launches MainActivity, creates
 * the service, sends the broadcasts) and prints what the app did after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void run() throws Exception {
        ConnectivityManager conman = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(conman).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);

        Robolectric.buildActivity(MainActivity.class).setup();
        print("launcher opens MainActivity (Wi-Fi active)");
        // MainActivity only requests the service. Building it from that recorded intent runs
        // onCreate, which registers the receiver for the screen broadcasts below.
        Robolectric.buildService(ServiceeeeeeeUpdate.class, shadowOf(app).getNextStartedService()).create();
        print("Android creates ServiceeeeeeeUpdate");

        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        print("boot completed");
        // Advancing the clock 10 s releases the delayed launch, and its recorded intent, which
        // carries OnBoot, is then built into a real activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        print("10 s later: MainActivity opened with OnBoot");

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        print("screen off");
        // Index 0 is the start alarm and 1 is the stop alarm, in the order screen off schedules
        // them.
        fire(0);
        print("start alarm fires");
        fire(1);
        print("stop alarm fires");
        send(new Intent(Intent.ACTION_SCREEN_ON));
        print("screen on");
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fire(int alarm) throws Exception {
        // Sending the PendingIntent delivers the alarm's broadcast at once, without waiting for
        // its trigger time; the idle then runs the receiver.
        alarms.getScheduledAlarms().get(alarm).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(String step) {
        boolean wifi = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        boolean data = ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
        StringBuilder scheduled = new StringBuilder();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An interval of 810000 ms prints as 13.5 min, and the time left counts from the
            // current clock.
            scheduled.append(String.format(" [%s in %.1f min, every %.1f min]",
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName(),
                    (alarm.triggerAtTime - System.currentTimeMillis()) / 60000.0, alarm.interval / 60000.0));
        }
        // The step text is padded to 45 characters so the state columns line up. When nothing is
        // stored, the type prints as null.
        System.out.printf("%-45s type=%s wifi=%s mobileData=%s alarms:%s%n", step,
                new DatabaseHelper(app).getConnectionType(), wifi ? "on" : "off", data ? "on" : "off",
                scheduled.length() == 0 ? " none" : scheduled);
    }
}
