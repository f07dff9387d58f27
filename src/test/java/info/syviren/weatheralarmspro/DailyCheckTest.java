package info.syviren.weatheralarmspro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.d2.R;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;

import info.syviren.weatheralarmspro.alarmas.AlarmaReceiver;
import info.syviren.weatheralarmspro.alarmas.EventStorage;
import info.syviren.weatheralarmspro.events.Event;
import info.syviren.weatheralarmspro.events.EventDatabase;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the daily check (AlarmaReceiver) and the matching of alarms against the forecast. */
public class DailyCheckTest extends AlarmTestBase {

    @Test
    public void dailyCheckNotifiesTheActiveAlarmsThatTriggerWithSound() throws Exception {
        savePlace();
        alarm("Rain at night", 0, ">", 1f, ANYTIME, DAILY);
        // 310.15 K (37 °C) is never exceeded, so Heat does not trigger.
        alarm("Heat", 1, ">", 310.15f, ANYTIME, DAILY);
        // Below 101 % would match every slot, but the alarm is switched off, so it is not counted.
        Event off = alarm("Switched off", 5, "<", 101f, ANYTIME, DAILY);
        off.setEnabled(0);
        EventDatabase.updateEvent(3, off); // the third alarm stored

        runDailyCheck();

        Notification n = notification();
        assertEquals("1 alarm in the next 24 hours", text(n));
        assertEquals(Collections.singletonList("Rain More than 1.0 mm"), rows(n));
        assertEquals("android.resource://info.syviren.weatheralarmspro/" + R.raw.notification, String.valueOf(n.sound));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(manager.getNotificationChannel("ID_CHANNEL_01").getImportance() >= NotificationManager.IMPORTANCE_DEFAULT);
        // Only the triggered alarm is stored, together with the slots that matched it.
        Event stored = EventStorage.loadEvents().get(0);
        assertEquals(1, EventStorage.loadEvents().size());
        assertEquals("Rain at night: Sat 21:00 3.0, Sun 00:00 2.0, Sun 03:00 4.0", stored.getDescription() + ": " + points(stored));
    }

    /** A slow forecast leaves the main thread free, and unmounted storage does not stop the notification. */
    @Test
    public void checkWaitsForASlowForecastOffTheMainThreadAndNotifiesWithoutStorage() throws Exception {
        savePlace();
        alarm("Rain at night", 0, ">", 1f, ANYTIME, DAILY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        runWhileServerWaits(() -> app.sendBroadcast(new Intent(app, AlarmaReceiver.class)));
        assertEquals("1 alarm in the next 24 hours", text(notification()));
    }

    /**
     * Alarms that each rest on one rule: a period across the week's end, one across midnight,
     * "anytime" on one day, both comparators of temperature and cloudiness, the current weather as
     * the slot before the first; an alarm matching everything counts the slots within 24, 72 and
     * 48 forecast hours; five or more triggered alarms show three rows and a count of the rest.
     */
    @Test
    public void alarmsMatchTheirDaysPeriodsAndThresholdsWithinTheForecastHours() throws Exception {
        savePlace();
        alarm("Week's end", 0, ">", 1f, "22:00-02:00", "______X");
        alarm("Sunday night", 5, ">", 50f, "22:00-02:00", "X______");
        alarm("Cold Sunday", 1, "<", 282.15f, ANYTIME, "X______");
        alarm("Warm evenings", 1, ">", 292.15f, "18:00-21:00", DAILY);
        alarm("Clear Monday morning", 5, "<", 25f, "03:00-12:00", "_X_____");
        alarm("Every slot", 5, "<", 101f, ANYTIME, DAILY);
        // Forecast slots are 3 hours apart: 24 h gives 8, 72 h gives 24, 48 h gives 16. The loop
        // ends on 48, so the later checks read the 48-hour result.
        for (int hours : new int[] { 24, 72, 48 }) {
            WeatherPrefs.setForecastHours(app, hours);
            runDailyCheck();
            assertEquals(hours / 3, triggered().get("Every slot").split(", ").length);
        }

        // Forces loadEvents to read from storage instead of memory.
        restartProcess(); // the stored events are those of the last check
        Map<String, String> triggered = triggered();
        assertEquals(6, triggered.size());
        assertEquals("Sat 21:00 3.0, Sun 00:00 2.0", triggered.get("Week's end"));
        assertEquals("Sun 21:00 100.0, Mon 00:00 90.0", triggered.get("Sunday night"));
        assertEquals("Sun 00:00 280.15, Sun 03:00 279.15", triggered.get("Cold Sunday"));
        assertEquals("Sat 18:00 293.15, Sun 18:00 293.15, Mon 18:00 293.15", triggered.get("Warm evenings"));
        assertEquals("Mon 06:00 0.0, Mon 09:00 20.0", triggered.get("Clear Monday morning"));
        Notification n = notification();
        assertEquals("6 alarms in the next 48 hours", text(n));
        // Three of the six alarms are shown as rows, then "3 more".
        assertEquals(4, rows(n).size());
        assertEquals("3 more", rows(n).get(3));
    }

    @Test
    public void errorNotificationsForNoPlaceGpsOffAndNoAnswer() throws Exception {
        // No place has been saved yet.
        runDailyCheck();
        assertEquals(app.getString(R.string.errorNoHayLocalidad), text(notification()));

        // Mode 0 locates by GPS, which is switched off here.
        WeatherPrefs.setLocationMode(app, 0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        runDailyCheck();
        assertEquals(app.getString(R.string.gpsError), text(notification()));

        WeatherPrefs.setLocationMode(app, 1);
        savePlace();
        runDailyCheck(); // leaves a forecast in memory, which a failed download must not reuse
        int closedPort;
        // Port 0 takes a free port. Closing the socket leaves nothing listening there, so the
        // download is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("weather.service.url", "http://127.0.0.1:" + closedPort);
        runDailyCheck();
        assertEquals(app.getString(R.string.errorConexion), text(notification()));
    }

    /** No network at the query time: the check waits for one, then its own result stands. */
    @Test
    public void checkThatWaitedForTheNetworkAndMatchedNothingPostsNothing() throws Exception {
        savePlace();
        alarm("Snow", 4, ">", 0f, ANYTIME, DAILY);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        // Kept so the network can be given back later.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(app, AlarmaReceiver.class));
        idle();
        Thread waiting = null;
        // For up to 5 s, looks for the thread whose stack is inside AlarmaReceiver, which is the
        // one waiting for the network.
        for (long end = System.nanoTime() + 5_000_000_000L; waiting == null && System.nanoTime() < end; )
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
                for (StackTraceElement frame : thread.getValue())
                    if (frame.getClassName().startsWith(AlarmaReceiver.class.getName()))
                        waiting = thread.getKey();
        network.setActiveNetworkInfo(connected);
        waiting.interrupt(); // ends its 20-second sleep between two looks at the network
        Thread checker = waiting;
        waitFor(() -> !checker.isAlive());
        assertFalse(checker.isAlive());
        // The snow alarm matched no slot, so the check that waited posts nothing.
        assertNull(notification());
    }

    /** Name to triggered slots of the events the check stored. */
    private static Map<String, String> triggered() {
        Map<String, String> triggered = new TreeMap<>();
        for (Event e : EventStorage.loadEvents())
            triggered.put(e.getDescription(), points(e));
        return triggered;
    }
}
