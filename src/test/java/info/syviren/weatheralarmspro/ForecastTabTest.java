/*
 * Drives the forecast tab through four cases. It checks the header and three-hour rows after a
 * start with a saved place, the download button shown when the start found no network, the place
 * button shown when nothing is saved, and the refresh button's ten-minute wait. Each test saves
 * Madrid or leaves it out, launches the activity, clicks views and reads their texts.
 */
package info.syviren.weatheralarmspro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.d2.MainActivity;
import android.support.v7.d2.R;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the forecast tab, and the 10-minute rule of its refresh button. */
public class ForecastTabTest extends ForecastTestBase {

    @Test
    public void forecastTabShowsCurrentWeatherAndThreeHourRows() {
        savePlace("Madrid", "40.4168", "-3.7038");
        View screen = start();
        assertEquals("Madrid", text(screen, R.id.tvCiudadPrevisionHoras));
        assertEquals("Updated: 10:30:00", text(screen, R.id.tvHoraActualizacion));
        ListView list = screen.findViewById(R.id.lvPrevisionHoras);
        // Position 0 is the current-weather header and positions 1 to 40 are the forecast entries,
        // 41 in all.
        assertEquals(41, list.getAdapter().getCount());
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Station: Madrid|Monday|66.6°F|Few clouds|WSW|9.2 mph|38%|1014 hPa", texts(header,
                R.id.tvStation, R.id.tvDayName, R.id.tvTemperatura, R.id.tvWeatherConditionName, R.id.tvWindDirection,
                R.id.tvWindSpeed, R.id.tvHumidityValue, R.id.tvPressureValue));
        View row = list.getAdapter().getView(1, null, list);
        // The first row covers 12:00 to 15:00, the first slot after the pinned 10:30.
        assertEquals("Monday|12:00|15:00|74.3°F|Thunderstorm|4.5 mm rain|W|25.3 mph", texts(row,
                R.id.tvNombreDia, R.id.tvHoraInicio, R.id.tvHoraFin, R.id.tvTemperatura, R.id.tvWeatherCondition,
                R.id.tvPrecipitaciones, R.id.tvDireccionViento, R.id.tvVelocidadViento));
    }

    @Test
    public void noForecastViewDownloadsWithItsButton() {
        savePlace("Madrid", "40.4168", "-3.7038");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is kept aside, then removed so that the download at start finds no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        View screen = start();
        assertEquals("No network connection.", dialogText());
        // Putting the network back lets the download button fetch the forecast, which fills in the
        // title.
        shadowOf(cm).setActiveNetworkInfo(network);
        click(screen, R.id.btDescargarPrevision);
        assertEquals("Madrid", text(screen, R.id.tvCiudadPrevisionHoras));
    }

    @Test
    public void noPlaceViewLeadsToOptions() {
        View screen = start();
        // With no saved place the first start shows Options, so the test goes back to tab 0, where
        // the place button is.
        tab(0);
        click(screen, R.id.btSelectLocation);
        // Page 2 of the pager is the Options tab.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.container)).getCurrentItem());
    }

    /** Rule: within 10 minutes of a download the button asks to wait (minutes, then seconds); after, it downloads. */
    @Test
    public void refreshButtonWaitsTenMinutesThenDownloads() {
        savePlace("Madrid", "40.4168", "-3.7038");
        View screen = start();
        // 270 000 ms is 4.5 minutes ago, which leaves 330 000 ms of the ten minutes; the toast
        // shows this as 6 minutes.
        MainActivity.lastUpdateTime = System.currentTimeMillis() - 270_000;
        click(screen, R.id.fabRefrescar);
        assertEquals("Please wait 6 minutes before refreshing again", toastText());
        // 554 001 ms leaves 45 999 ms, under a minute, shown as 45 seconds, so the seconds are not
        // rounded up.
        MainActivity.lastUpdateTime = System.currentTimeMillis() - 554_001;
        click(screen, R.id.fabRefrescar);
        assertEquals("Please wait 45 seconds before refreshing again", toastText());
        // The server's clock moves three hours on, so a real new download shows 13:30:00 instead
        // of 10:30:00.
        server.setClock(() -> NOW + 3 * 3600);
        // 601 000 ms is just past ten minutes, so this click downloads.
        MainActivity.lastUpdateTime = System.currentTimeMillis() - 601_000;
        click(screen, R.id.fabRefrescar);
        assertEquals("Updated: 13:30:00", text(screen, R.id.tvHoraActualizacion));
    }
}
