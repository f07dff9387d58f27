package info.syviren.weatheralarmspro;

import android.content.SharedPreferences;

import java.util.Locale;

import org.junit.Test;

import info.syviren.weatheralarmspro.settings.WeatherPrefs;

import static org.junit.Assert.assertEquals;

/** Rule: first-run units follow the country (US: °F and mph, GB: °C and mph, others: °C and km/h), later runs keep them. */
public class WeatherPrefsDefaultsTest extends AppTestBase {

    @Test
    public void firstRunUnitsFollowTheCountryAndAreKept() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("fichero_preferencias", 0);
        String[][] cases = { { "US", "fahrenheit|mph" }, { "GB", "celsius|mph" }, { "DE", "celsius|km/h" } };
        for (String[] c : cases) {
            // Clearing the preferences makes each locale a first run.
            prefs.edit().clear().commit();
            assertEquals(c[1], load(new Locale("en", c[0])));
            assertEquals(c[1], prefs.getString("medidaTemp", null) + "|" + prefs.getString("medidaViento", null));
        }
        // The preferences now hold DE's units. A US locale no longer changes them once they are
        // saved.
        assertEquals("celsius|km/h", load(Locale.US));
    }

    /** Loads the preferences as a new process of the app does, under the given locale. */
    private String load(Locale locale) throws Exception {
        set(WeatherPrefs.class, "tempUnit", null);
        // The first-run units are taken from the default locale, so it is set before loading.
        Locale.setDefault(locale);
        WeatherPrefs.loadPreferences(app);
        return WeatherPrefs.getTempUnit() + "|" + WeatherPrefs.getWindUnit();
    }
}
