package info.syviren.weatheralarmspro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.d2.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;

import info.syviren.weatheralarmspro.alarmas.AlarmaReceiver;
import info.syviren.weatheralarmspro.events.Event;
import info.syviren.weatheralarmspro.events.EventDatabase;
import info.syviren.weatheralarmspro.events.ForecastPoint;
import info.syviren.weatheralarmspro.location.GeoLocation;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;
import info.syviren.weatheralarmspro.weather.SoundPlayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared ground of the daily-check, notification, details and widget tests: the clock pinned to
 * Saturday 1 June 2024 19:30 UTC (current slot Sat 18-21, forecast from Sat 21:00), UTC as the
 * device zone, and one place whose 8-line series gives every day the same 3-hour slots.
 */
public abstract class AlarmTestBase extends AppTestBase {

    static final long NOW = 1717270200L;
    static final String DAILY = "XXXXXXX", ANYTIME = "anytime";
    private TimeZone zone;

    @Before
    public void pinClockZoneAndPlace() throws Exception {
        zone = TimeZone.getDefault();
        // Pinning the zone to UTC keeps slot times and day names in the assertions independent of
        // the machine's zone; the zone is restored after each test.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server.setClock(() -> NOW);
        Files.write(places, Arrays.asList(
                "place Testville, XX, 10, 20",
                "500 280.15 90 1010 3 0 90 rain 2",  // 00-03
                "500 279.15 90 1010 3 0 80 rain 4",  // 03-06
                "800 283.15 60 1012 2 0 0",          // 06-09
                "801 290.15 50 1012 4 0 20",         // 09-12
                "802 296.15 40 1012 5 0 40",         // 12-15
                "803 298.15 40 1012 5 0 70",         // 15-18
                "800 293.15 50 1013 2 0 10",         // 18-21, the current weather
                "501 285.15 80 1011 6 0 100 rain 3")); // 21-24
        WeatherPrefs.loadPreferences(app);
        WeatherPrefs.setTempUnit(app, "celsius");
        // Outside the current slot, so "anytime" alarms leave the current weather alone; the
        // alarms of these tests never meet the current weather on the real day of the week the
        // check reads, except those set for every day.
        WeatherPrefs.setQueryTime(app, "07:00");
        EventDatabase.openDatabase(app);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        ShadowMediaPlayer.setCreateListener(null);
    }

    void savePlace() {
        WeatherPrefs.setSavedLocation(app, new GeoLocation("Testville, XX", "10.0", "20.0"));
    }

    /** Stores an active alarm as the alarm dialog does; days run from Sunday. */
    static Event alarm(String name, int type, String comparison, float value, String period, String days) {
        Event e = new Event();
        e.setDescription(name);
        e.setType(type);
        e.setComparison(comparison);
        e.setValue(value);
        e.setPeriod(period);
        e.setDays(days);
        e.setEnabled(1);
        EventDatabase.insertEvent(e);
        return e;
    }

    /** Fires the daily check as AlarmManager does and waits for it to end. */
    void runDailyCheck() throws InterruptedException {
        runAndJoin(() -> app.sendBroadcast(new Intent(app, AlarmaReceiver.class)));
    }

    /** Runs an action on the main thread, then waits for the threads that the app started. */
    static void runAndJoin(Runnable action) throws InterruptedException {
        // Threads already alive are excluded, so only the threads the action starts are joined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        action.run();
        idle();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread) && thread.getName().startsWith("Thread-"))
                thread.join(30000);
        // Idling again lets the callbacks posted by the finished threads run before the
        // assertions.
        idle();
    }

    /** Runs an action while the stub services hold their answers: the main thread must not wait. */
    void runWhileServerWaits(Runnable action) throws InterruptedException {
        CountDownLatch answer = new CountDownLatch(1);
        // The stub's clock blocks for up to 5 s until the action returns, so a request made on the
        // main thread would go past the 3 s bound.
        server.setClock(() -> {
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            return NOW;
        });
        runAndJoin(() -> {
            long start = System.nanoTime();
            action.run();
            idle();
            // 3 s is below the 5 s hold, so a blocked main thread is caught here.
            assertTrue("the main thread waited for the server", System.nanoTime() - start < 3_000_000_000L);
            // Counting down releases the held answers so the joined threads can finish.
            answer.countDown();
        });
    }

    Notification notification() {
        // The app posts its weather notification with id 1.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The texts of the notification's rows, read from its applied content view. */
    List<String> rows(Notification n) {
        return texts(n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.llNotificaciones));
    }

    /** The texts of the TextViews under a view, in layout order. */
    static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        if (v instanceof TextView)
            texts.add(((TextView) v).getText().toString());
        // The walk is depth-first, so the texts come out in layout order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return texts;
    }

    /** "Sat 21:00 3.0, Sun 00:00 2.0": the slots an event triggered in, with their values. */
    static String points(Event e) {
        // Locale.US keeps the day names in English whatever the machine's locale.
        SimpleDateFormat slot = new SimpleDateFormat("EEE HH:mm ", Locale.US);
        List<String> list = new ArrayList<>();
        for (ForecastPoint p : e.getForecastPoints())
            list.add(slot.format(p.getTimestamp() * 1000) + p.getValue());
        return String.join(", ", list);
    }

    /** Plays a looping sound as the app does and returns its player. */
    static ShadowMediaPlayer playSound(Context context) {
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // The listener captures the shadow of the player the app creates; restoreZone clears it
        // after each test.
        ShadowMediaPlayer.setCreateListener((MediaPlayer mp, ShadowMediaPlayer shadow) -> player[0] = shadow);
        SoundPlayer.play(R.raw.alarm, context, true);
        SoundPlayer.start();
        return player[0];
    }
}
