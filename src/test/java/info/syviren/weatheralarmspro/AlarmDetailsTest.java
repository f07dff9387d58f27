/*
 * Stores two alarms, runs the daily check and restarts the process, then opens the details screen
 * with the intent the notification carries. It checks the alarm count, the notification time, each
 * alarm's triggered slots and the collapsing of those slots. Going back must start MainActivity
 * and finish the screen, and a later opening must do the same.
 */
package info.syviren.weatheralarmspro;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.d2.MainActivity;
import android.support.v7.d2.R;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

import info.syviren.weatheralarmspro.alarmas.DetallesAlarmaActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the alarm details screen, opened from the weather notification. */
public class AlarmDetailsTest extends AlarmTestBase {

    @Test
    public void detailsListTriggeredAlarmsWithTheirSlotsThatExpandAndLeadBackToTheForecast() throws Exception {
        savePlace();
        // 292.15 K is 19.0°C, and the daily 18:00-21:00 period meets the 18-21 slot at 293.15 K,
        // so each day shows 20.0°C.
        alarm("Warm evenings", 1, ">", 292.15f, "18:00-21:00", DAILY);
        // "______X" enables only Saturday, yet the expected rows run the night period past
        // midnight: Saturday 21-24 has 3 mm and Sunday 00-03 has 2 mm.
        alarm("Rain at night", 0, ">", 1f, "21:00-03:00", "______X");
        runDailyCheck();
        restartProcess();

        Activity details = open();
        assertEquals("2 alarms in the next 24 hours", text(details, R.id.tvNumeroEventosEnHoras));
        assertEquals(new SimpleDateFormat("EEEE HH:mm", Locale.US).format(notification().when),
                text(details, R.id.tvHoraNotificacion));
        ViewGroup alarms = details.findViewById(R.id.llEventosAlarma);
        assertEquals(Arrays.asList("Temperature", "More than 19.0°C", "Warm evenings",
                "Saturday", "18:00", "21:00", "20.0°C", "Sunday", "18:00", "21:00", "20.0°C"), texts(alarms.getChildAt(0)));
        assertEquals(Arrays.asList("Rain", "More than 1.0 mm", "Rain at night",
                "Saturday", "21:00", "00:00", "3.0 mm", "Sunday", "00:00", "03:00", "2.0 mm"), texts(alarms.getChildAt(1)));

        View slots = alarms.getChildAt(1).findViewById(R.id.llFranjasEventosAlarma);
        View toggle = alarms.getChildAt(1).findViewById(R.id.ibDesplegar);
        // Slots start hidden, and each click toggles them once idle has run the posted work.
        assertEquals(View.GONE, slots.getVisibility());
        toggle.performClick();
        idle();
        assertEquals(View.VISIBLE, slots.getVisibility());
        toggle.performClick();
        idle();
        assertEquals(View.GONE, slots.getVisibility());

        clickBack(details);
        assertMainActivityStartedBy(details);

        // shown once: the stored alarms are gone, so opening the screen again leads to the forecast
        restartProcess();
        assertMainActivityStartedBy(open());
    }

    /** Opens the details screen with the intent the notification carries. */
    private Activity open() {
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent without
        // sending it.
        Intent intent = shadowOf(notification().contentIntent).getSavedIntent();
        return Robolectric.buildActivity(DetallesAlarmaActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return texts(a.findViewById(id)).get(0);
    }

    private static void clickBack(Activity details) {
        // The back control is taken as the last child of the screen's first column, so this
        // depends on layout order.
        ViewGroup column = (ViewGroup) ((ViewGroup) details.findViewById(R.id.rlDetallesAlarma)).getChildAt(0);
        column.getChildAt(column.getChildCount() - 1).performClick();
    }

    private void assertMainActivityStartedBy(Activity a) {
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows that the details screen closed itself after starting MainActivity.
        assertTrue(a.isFinishing());
    }
}
