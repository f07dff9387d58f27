/*
 * Checks that the Options tab's unit, rounding, icon and background choices are written to the
 * shared preferences and then change the forecast's texts, icons and the main background. The test
 * starts with a saved place and reads the first-run values off the forecast. It then clicks every
 * option, checks the stored values and the background index, and returns to the forecast tab to
 * read the converted numbers.
 */
package info.syviren.weatheralarmspro;

import android.support.v7.d2.MainActivity;
import android.support.v7.d2.R;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import info.syviren.weatheralarmspro.settings.BackgroundResources;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: display options, saved and applied to the forecast and the background. */
public class DisplayOptionsTest extends ForecastTestBase {

    @Test
    public void unitsDecimalsIconsAndBackgroundAreSavedAndApplied() {
        savePlace("Madrid", "40.4168", "-3.7038");
        View screen = start();
        // Before any choice the header shows °F, the first-run unit seen in this setup.
        assertEquals("66.6°F", text(screen, R.id.tvTemperatura));
        tab(2);
        for (int option : new int[] { R.id.rbC, R.id.rbKmh, R.id.rbNodecimal, R.id.rbIconRealistic, R.id.btChangeBackground })
            click(screen, option);
        assertEquals("celsius|km/h|%.0f|0|1", prefs().getString("medidaTemp", null) + "|" + prefs().getString("medidaViento", null)
                + "|" + prefs().getString("redondeoTemp", null) + "|" + prefs().getInt("tipoIconos", -1) + "|" + prefs().getInt("background", -1));
        // One click of the background button moves the background from index 0 to index 1.
        assertEquals(BackgroundResources.backgroundDrawables[1], background(MainActivity.backgroundImage));
        // Six more clicks, seven in all, bring the background back to index 0, so the index wraps
        // after the seventh click.
        for (int i = 0; i < 6; i++)
            click(screen, R.id.btChangeBackground);
        assertEquals(BackgroundResources.backgroundDrawables[0], background(MainActivity.backgroundImage));

        tab(0);
        // 66.6°F is about 19.2°C, printed with no decimals as 19, and 9.2 mph is about 14.8 km/h.
        assertEquals("19°C|14.8 km/h", texts(screen, R.id.tvTemperatura, R.id.tvWindSpeed));
        ListView list = screen.findViewById(R.id.lvPrevisionHoras);
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 is the thunderstorm entry seen in ForecastTabTest: 74.3°F becomes 24°C and 25.3
        // mph becomes 40.7 km/h.
        assertEquals("24°C|40.7 km/h", texts(row, R.id.tvTemperatura, R.id.tvVelocidadViento));
        assertEquals(R.drawable.icon_11_realistic, background(row.findViewById(R.id.ivIconoCondicionClimatica)));
    }

    /**
     * Returns the drawable resource id that a view's background was loaded from, read through
     * Robolectric's shadow of the drawable.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
