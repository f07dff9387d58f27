/*
 * Tests choosing GPS as the place source in Options. With a fix, the GPS radio button shows
 * coordinates and a geocoded address, saves mode 0 and leads to a forecast. With location off, a
 * dialog offers the system's location settings. With the location permissions denied, the click
 * asks for both permissions and leaves the saved mode as it was.
 */
package info.syviren.weatheralarmspro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.d2.MainActivity;
import android.support.v7.d2.R;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import info.syviren.weatheralarmspro.settings.WeatherPrefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the place from GPS, and what happens when GPS is off or not permitted. */
public class GpsPlaceTest extends ForecastTestBase {

    /**
     * Robolectric's shadow of the app's location service, through which the tests set the fix and
     * turn the GPS provider on or off.
     */
    private ShadowLocationManager gps() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void gpsFixShowsCoordinatesAddressAndDownloadsItsForecast() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        // The fix is set before launch, as the GPS provider's last known location.
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        View screen = start();
        tab(2);
        click(screen, R.id.rbUbicacionGPS);
        assertEquals("51.5|-0.12|London, GB", texts(screen, R.id.tvLatitudGPS, R.id.tvLongitudGPS, R.id.tvDireccionValor));
        // Mode 0 is GPS; the default of 1 makes the check fail if nothing was saved.
        assertEquals(0, prefs().getInt("modoUbicacion", 1));
        click(screen, R.id.fabPrevision);
        assertEquals("Station: London", text(screen, R.id.tvStation));
        // Moving the last update back past ten minutes lets the refresh button download again.
        MainActivity.lastUpdateTime = System.currentTimeMillis() - 601_000;
        click(screen, R.id.fabRefrescar);
        // A forecast refreshed in GPS mode titles its place "GPS", not the geocoded city.
        assertEquals("GPS", text(screen, R.id.tvCiudadPrevisionHoras));
    }

    @Test
    public void gpsOffOffersLocationSettingsAndNoPermissionIsRequested() {
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = launch().get();
        View screen = activity.getWindow().getDecorView();
        click(screen, R.id.rbUbicacionGPS);
        assertEquals("Location is off. Open the location settings?", dialogText());
        // Tapping Yes on the dialog starts the system's location-source settings screen.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btYes);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is on again, but both location permissions are denied.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        click(screen, R.id.rbUbicacionGPS);
        String[] both = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };
        // The request asks for coarse and then fine location, in that order.
        assertArrayEquals(both, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The saved mode stays 1, so GPS is not chosen without permission.
        assertEquals(1, prefs().getInt("modoUbicacion", 0));

        // Mode 0 is saved directly, and the new launch below reads it.
        WeatherPrefs.setLocationMode(app, 0); // GPS mode chosen earlier, its permission taken back since
        activity = launch().get();
        tab(2);
        click(activity.getWindow().getDecorView(), R.id.rbUbicacionGPS);
        assertArrayEquals(both, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Here the saved GPS mode is kept while its permission is asked for again.
        assertEquals(0, prefs().getInt("modoUbicacion", 1));
    }
}
