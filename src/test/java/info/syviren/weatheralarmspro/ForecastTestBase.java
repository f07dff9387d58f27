package info.syviren.weatheralarmspro;

import android.app.Dialog;
import android.support.v7.d2.MainActivity;
import android.support.v7.d2.R;
import android.view.View;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared ground of the place, forecast and options tests: a pinned time zone and server "now",
 * a place saved by an earlier run, and reading texts off the screen.
 */
public abstract class ForecastTestBase extends AppTestBase {

    /** Monday 2024-06-03 10:30 UTC: line 3 of each series is current, the forecast starts at 12:00. */
    protected static final long NOW = 1717410600L;
    /**
     * The JVM's default zone, kept so it can be put back after each test.
     */
    private TimeZone zone;

    @Before
    public void pinTime() {
        zone = TimeZone.getDefault();
        // The default zone is JVM-wide. UTC makes the times shown match NOW.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server.setClock(() -> NOW);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The state an earlier run leaves after the user chose this city (tutorial turned off). */
    protected void savePlace(String city, String lat, String lon) {
        // commit() writes at once, so the place is stored before the activity reads it at launch.
        prefs().edit().putString("localidadGuardada", city).putString("latitudGuardada", lat)
                .putString("longitudGuardada", lon).putBoolean("mostrarPresentacion", false).commit();
    }

    protected static ActivityController<MainActivity> launch() {
        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Launches the app and returns its screen (the window's views). */
    protected static View start() {
        // The decor view holds every view of the window, the tabs included.
        return launch().get().getWindow().getDecorView();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of several views, joined with "|". */
    protected static String texts(View root, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids)
            b.append(b.length() > 0 ? "|" : "").append(text(root, id));
        return b.toString();
    }

    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when the latest dialog has already been dismissed.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.tvMensaje)).getText().toString() : null;
    }
}
