/*
 * Tests a city typed in Options. It covers the suggestions while typing, geocoding and saving on
 * the add button, the forecast for that city, deleting the city, and the messages for an empty,
 * unknown or unreachable name. Another test recreates the activity while a search runs and checks
 * that the finished search saves nothing.
 */
package info.syviren.weatheralarmspro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.d2.R;
import android.support.v7.d2.MainActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardOpenOption.APPEND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a typed city, with its suggestions, its error messages and its deletion. */
public class ManualPlaceTest extends ForecastTestBase {

    @Test
    public void typedCityIsSuggestedGeocodedSavedShownAndDownloadedThenDeleted() throws Exception {
        View screen = start();
        tab(2);
        AutoCompleteTextView city = screen.findViewById(R.id.autoCompleteTextView);
        city.setText("mad");
        // Suggestions arrive after the text changes, so the test waits until the adapter holds at
        // least one.
        waitFor(() -> city.getAdapter().getCount() > 0);
        assertEquals("Madrid, ES", city.getAdapter().getItem(0));

        city.setText("Madrid");
        // Adding geocodes the typed name and saves the name and its coordinates in the
        // preferences.
        click(screen, R.id.btAnadirCiudad);
        assertEquals("Madrid|40.4168|-3.7038", texts(screen, R.id.tvLocalidadSeleccionada, R.id.tvValorLatitud, R.id.tvValorLongitud));
        assertEquals("Madrid", prefs().getString("localidadGuardada", null));
        assertEquals("40.4168", prefs().getString("latitudGuardada", null));
        // The forecast button moves to the forecast tab and downloads the forecast for the saved
        // place.
        click(screen, R.id.fabPrevision);
        assertEquals("Madrid", text(screen, R.id.tvCiudadPrevisionHoras));

        tab(2);
        // Deleting clears the saved place, shows the search field again and hides the place's
        // data; the forecast tab's button then asks for a place.
        click(screen, R.id.ibEliminarLocalidad);
        assertNull(prefs().getString("localidadGuardada", null));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlAutocompletarCiudad).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rlDatosUbicacion).getVisibility());
        tab(0);
        assertEquals("Choose a place", text(screen, R.id.btSelectLocation));

        // A name with spaces and "&"; the user leaves the options before the search ends.
        Files.write(places, "place Trinidad & Tobago, TT, 10.65, -61.51\n800 300.15 70 1012 5.1 90 20\n".getBytes(UTF_8), APPEND);
        // The stub's place list now holds a name with spaces and "&", which must reach the
        // geocoder whole.
        tab(2);
        ((AutoCompleteTextView) screen.findViewById(R.id.autoCompleteTextView)).setText("Trinidad & Tobago");
        // performClick without click()'s idle leaves the search running while tab(0) switches
        // away, and the title still gets the full name.
        screen.findViewById(R.id.btAnadirCiudad).performClick();
        tab(0);
        assertEquals("Trinidad & Tobago", text(screen, R.id.tvCiudadPrevisionHoras));
    }

    /** The screen turns while a search runs: the search ends with the old screen, saving nothing. */
    @Test
    public void searchEndingAfterTheScreenTurnedIsDropped() {
        ActivityController<MainActivity> controller = launch();
        tab(2);
        View screen = controller.get().getWindow().getDecorView();
        ((AutoCompleteTextView) screen.findViewById(R.id.autoCompleteTextView)).setText("Madrid");
        screen.findViewById(R.id.btAnadirCiudad).performClick();
        // The activity is recreated while the search is still pending; the idle below lets that
        // search finish against the old screen.
        controller.recreate();
        idle();
        // A search whose screen is gone saves no place.
        assertNull(prefs().getString("localidadGuardada", null));
    }

    @Test
    public void emptyUnknownOrOfflineCityGetsItsMessage() {
        View screen = start();
        AutoCompleteTextView city = screen.findViewById(R.id.autoCompleteTextView);
        // An empty field gives a toast, not a dialog.
        click(screen, R.id.btAnadirCiudad);
        assertEquals("Type the name of a city.", toastText());

        city.setText("Atlantis");
        click(screen, R.id.btAnadirCiudad);
        // The geocoder gives no coordinates for Atlantis, as ParserErrorsTest shows, and that
        // leads to this dialog.
        assertEquals("That place could not be found.", dialogText());

        // With no active network a known name also fails, and none of the three cases saves a
        // place.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        city.setText("Madrid");
        click(screen, R.id.btAnadirCiudad);
        assertEquals("No network connection.", dialogText());
        assertNull(prefs().getString("localidadGuardada", null));
    }
}
