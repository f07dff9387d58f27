package info.syviren.weatheralarmspro;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.d2.MainActivity;
import android.support.v7.d2.MainPagerAdapter;
import android.support.v7.d2.R;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import info.syviren.weatheralarmspro.alarmas.AlarmScheduler;
import info.syviren.weatheralarmspro.alarmas.EventStorage;
import info.syviren.weatheralarmspro.events.EventDatabase;
import info.syviren.weatheralarmspro.forecast.ForecastDownloader;
import info.syviren.weatheralarmspro.fragments.OptionsFragment;
import info.syviren.weatheralarmspro.location.GeoLocation;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;
import info.syviren.weatheralarmspro.weather.SoundPlayer;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What every test starts from: a fresh install (the app keeps its state in static fields, which
 * outlive a Robolectric test), the stub web services on a copy of the default places, mounted
 * external storage, playable sounds, granted permissions, and background tasks run in place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected StubServer server;
    protected Path places;
    private Locale locale;

    @Before
    public void freshInstall() throws Exception {
        locale = Locale.getDefault();
        // The app's number formats and first-run units follow the default locale. US makes them
        // "." decimals with °F and mph.
        Locale.setDefault(Locale.US);
        set(WeatherPrefs.class, "tempUnit", null);
        for (String field : new String[] { "currentWeather", "forecastItems", "events" })
            set(MainActivity.class, field, null);
        MainActivity.isRefreshing = false;
        MainActivity.isLocationReady = false;
        MainActivity.refreshMode = 0;
        MainActivity.lastUpdateTime = 0;
        // The events EventStorage keeps in static fields would otherwise carry over from the last
        // test.
        restartProcess();
        set(AlarmScheduler.class, "alarmManager", null);
        set(AlarmScheduler.class, "pendingIntent", null);
        set(SoundPlayer.class, "mp", null);
        set(EventDatabase.class, "db", null);
        set(OptionsFragment.class, "lastLocation", new GeoLocation(null, "0", "0"));
        for (String field : new String[] { "weatherFragment", "alarmsFragment", "optionsFragment" })
            set(MainPagerAdapter.class, field, null);
        for (String field : new String[] { "loadingDialog", "noNetworkDialog", "noLocationDialog", "serverErrorDialog" })
            set(ForecastDownloader.class, field, null);

        app = RuntimeEnvironment.getApplication();
        // MainActivity's package (android.*) is instrumented by Robolectric, so it reads the
        // device clock, which starts near 0; the app's other classes read the wall clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every sound reports a 500 ms length, so players can be created and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // AsyncTasks run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Tests that change the places work on a copy, leaving the default file as it is.
        places = Files.createTempFile("places", ".txt");
        Files.copy(StubServer.defaultDataFile(), places, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = StubServer.startAndPoint(places);
    }

    @After
    public void uninstall() throws Exception {
        // The open database is closed before the next test sets its field to null, which would
        // drop the connection unclosed.
        Field db = EventDatabase.class.getDeclaredField("db");
        db.setAccessible(true);
        if (db.get(null) != null)
            ((SQLiteDatabase) db.get(null)).close();
        server.stop();
        Files.deleteIfExists(places);
        Locale.setDefault(locale);
    }

    /** Launches the app as the launcher does. */
    protected MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main thread, letting a second of animations and delays pass. */
    protected static void idle() {
        // One second is enough for the delays and animations the app posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("fichero_preferencias", 0);
    }

    /** Idles the main thread until the condition holds, for work done on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 100 × 50 ms = 5 s without failing, so callers assert the condition
        // afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Forgets the stored events the process kept in memory, as when Android kills the app. */
    protected static void restartProcess() throws Exception {
        for (String field : new String[] { "storageDir", "outputStream", "inputStream", "events" })
            set(EventStorage.class, field, null);
    }

    /** Taps a tab of the main screen. */
    protected static void tab(int index) {
        MainActivity.tabLayout.getChildAt(index).performClick();
        idle();
    }

    /** The text of the latest toast. */
    protected static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMensaje)).getText().toString();
    }

    protected static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
