/*
 * Drives each feature under Robolectric and checks its effects through shadows: the type held by
 * DatabaseHelper, the Wi-Fi and mobile data flags, started services and activities, and scheduled
 * alarms. The helpers share the application and its Wi-Fi and telephony managers. send() delivers
 * a broadcast and drains the main looper, so receivers have run before a test asserts. The same
 * database is read and written across the steps of a test, so each step depends on the type the
 * earlier steps left stored.
 */
package com.calvetec.batteryAndInternetDataSaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.TextView;

import com.calvetec.batteryAndInternetDataSaver.receiver.StartReceiver;
import com.calvetec.batteryAndInternetDataSaver.receiver.StopReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/** Each feature, wired as the app wires it; the alarms reach their receivers by explicit broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    /**
     * Receivers run on the main looper, so idling it runs them, and anything they post with no
     * delay, before the caller checks the result.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A new helper for each read and write matches how the app uses DatabaseHelper, which closes
     * the database after every call.
     */
    private void store(String type) {
        new DatabaseHelper(app).setConnectionType(type);
    }

    private String stored() {
        return new DatabaseHelper(app).getConnectionType();
    }

    /**
     * Mobile data is set on the telephony shadow directly rather than through the app's own code.
     */
    private void setNetworks(boolean wifiOn, boolean dataOn) {
        wifi.setWifiEnabled(wifiOn);
        shadowOf(tm).setDataEnabled(dataOn);
    }

    /**
     * A negative networkType clears the active network, so MainActivity keeps whatever type is
     * stored. setup() runs the activity through onCreate, so by the time it returns the type is
     * recorded, the TextView is filled and the service has been requested.
     */
    private MainActivity start(int networkType, boolean onBoot) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                networkType < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        networkType, 0, true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(app, MainActivity.class).putExtra("OnBoot", onBoot);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Takes the oldest recorded service start and checks its target. The extra defaults to false,
     * so a start without screen_state reads as false.
     */
    private boolean nextServiceScreenState() {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ServiceeeeeeeUpdate.class.getName(), service.getComponent().getClassName());
        return service.getBooleanExtra("screen_state", false);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void startRecordsShowsTypeAndStartsService() {
        // With Wi-Fi active, MainActivity stores WIFI and shows it through the connection_type
        // string.
        MainActivity activity = start(ConnectivityManager.TYPE_WIFI, false);
        assertEquals("WIFI", stored());
        assertEquals("Connection type: WIFI",
                ((TextView) activity.findViewById(R.id.connectionType)).getText().toString());
        // Only checks that the service was requested; the returned flag is not used here.
        nextServiceScreenState();
        assertFalse(activity.isFinishing());

        start(ConnectivityManager.TYPE_MOBILE, false);
        assertEquals("GPRS", stored());
        // no active network: the stored type stays
        assertTrue(start(-1, true).isFinishing());
        // The OnBoot launch with no network finishes the activity but leaves GPRS from the
        // previous launch.
        assertEquals("GPRS", stored());
    }

    @Test
    public void bootResetsTypeAndOpensMainActivityAfterTenSeconds() {
        // A stored WIFI shows that the reset takes effect: BOOT_COMPLETED has to overwrite it with
        // NONE.
        store("WIFI");
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("NONE", stored());
        assertFalse(nextServiceScreenState());

        // The launch is delayed by exactly 10000 ms: at 9999 ms no activity has started, and one
        // more millisecond releases it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("OnBoot", false));
    }

    @Test
    public void screenOffAndOnThroughTheService() {
        // Only the created service's registered ScreenReceiver hears the screen broadcasts sent
        // below.
        Robolectric.buildService(ServiceeeeeeeUpdate.class).create();
        store("WIFI");
        setNetworks(true, false);
        // The alarm time is computed from the clock inside the broadcast, so the first trigger
        // must fall 810000 ms after some moment between before and after.
        long before = System.currentTimeMillis();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        long after = System.currentTimeMillis();
        assertFalse(wifi.isWifiEnabled());
        assertFalse(nextServiceScreenState());
        List<ScheduledAlarm> alarms = alarms();
        // Screen off at time t gives start alarms (request 123) at t+13.5 min, t+27 min, and so
        // on, and stop alarms (request 456) 90000 ms later, at t+15 min, t+28.5 min. Both repeat
        // every 810000 ms.
        assertEquals(2, alarms.size());
        long startAt = alarms.get(0).triggerAtTime;
        assertTrue(startAt >= before + 810000 && startAt <= after + 810000);
        assertAlarm(alarms.get(0), StartReceiver.class, 123, startAt);
        assertAlarm(alarms.get(1), StopReceiver.class, 456, startAt + 90000);

        // Screen on turns the stored type's network back on, starts the service with screen_state
        // true and cancels both alarms.
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(wifi.isWifiEnabled());
        assertTrue(nextServiceScreenState());
        assertTrue(alarms().isEmpty());
    }

    /**
     * Checks the alarm type, first trigger, interval, request code and the explicit receiver
     * component of the PendingIntent.
     */
    private void assertAlarm(ScheduledAlarm alarm, Class<?> receiver, int requestCode, long first) {
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(first, alarm.triggerAtTime);
        assertEquals(810000, alarm.interval);
        assertEquals(requestCode, shadowOf(alarm.operation).getRequestCode());
        assertEquals(receiver.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void startAlarmTurnsStoredTypeOn() {
        // With GPRS stored and both networks off, the start alarm turns on mobile data only.
        store("GPRS");
        setNetworks(false, false);
        send(new Intent(app, StartReceiver.class));
        assertTrue(tm.isDataEnabled());
        assertFalse(wifi.isWifiEnabled());

        // mobile data already connected: left as it is
        shadowOf(tm).setDataEnabled(false);
        // With data state CONNECTED, StartReceiver leaves the enabled flag false even though GPRS
        // is stored.
        shadowOf(tm).setDataState(TelephonyManager.DATA_CONNECTED);
        send(new Intent(app, StartReceiver.class));
        assertFalse(tm.isDataEnabled());

        // Data state is still CONNECTED, so with WIFI stored only Wi-Fi changes.
        store("WIFI");
        send(new Intent(app, StartReceiver.class));
        assertTrue(wifi.isWifiEnabled());
        assertFalse(tm.isDataEnabled());
    }

    @Test
    public void stopAlarmTurnsStoredTypeOff() {
        // The stop alarm turns off only the stored type's network and leaves the other one on.
        store("GPRS");
        setNetworks(true, true);
        send(new Intent(app, StopReceiver.class));
        assertFalse(tm.isDataEnabled());
        assertTrue(wifi.isWifiEnabled());

        store("WIFI");
        setNetworks(true, true);
        send(new Intent(app, StopReceiver.class));
        assertFalse(wifi.isWifiEnabled());
        assertTrue(tm.isDataEnabled());
    }

    @Test
    public void otherTypesChangeNoNetwork() {
        // null must come first, before anything is stored: that pass relies on the table being
        // empty, so stored() returns null. NONE is the value boot writes and LTE is unknown; none
        // of the three may change either network.
        for (String type : new String[] {null, "NONE", "LTE"}) {
            if (type != null) {
                store(type);
            }
            assertEquals(type, stored());
            // Wi-Fi is off before the start alarm and on before the stop alarm, so any receiver
            // acting on Wi-Fi would flip the asserted state.
            setNetworks(false, true);
            send(new Intent(app, StartReceiver.class));
            assertFalse(wifi.isWifiEnabled());
            setNetworks(true, true);
            send(new Intent(app, StopReceiver.class));
            assertTrue(wifi.isWifiEnabled());
            assertTrue(tm.isDataEnabled());
        }
    }

    @Test
    public void beepPlaysChosenSound() {
        // Registering media info for both raw sounds lets Robolectric's players reach STARTED.
        DataSource beep1 = sound(R.raw.beep1);
        DataSource beep2 = sound(R.raw.beep2);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener collects one shadow for each MediaPlayer created, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Choices 1 and 2 play beep1 and beep2. Choices 3 and 0 create no player, so exactly two
        // players are expected.
        new StartReceiver().beep(app, 1);
        new StopReceiver().beep(app, 2);
        new StartReceiver().beep(app, 3);
        new StopReceiver().beep(app, 0);

        assertEquals(2, players.size());
        assertEquals(beep1, players.get(0).getDataSource());
        assertEquals(beep2, players.get(1).getDataSource());
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        }
    }

    /** Robolectric plays a sound only once its media info is registered. */
    private static DataSource sound(int resId) {
        // Built from the package and the raw resource id, so it equals the data source of the
        // player beep creates.
        DataSource source = DataSource.toDataSource("android.resource://com.calvetec.batteryAndInternetDataSaver/" + resId);
        // The media info sets a duration of 200 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(200, 0));
        return source;
    }
}
