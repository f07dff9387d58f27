/*
 * Drives the Alarms tab through Robolectric and checks its results. Each test seeds events into
 * EventDatabase if it needs them, launches MainActivity with openAlarmsTab, and then works the
 * switch, buttons, dialogs and list rows by view id. It then checks toasts, the preferences from
 * prefs(), the rows EventDatabase returns and the single repeating alarm held by the shadow
 * AlarmManager. Every tap idles the main looper for a second so dialogs, list rebuilds and
 * scheduling have settled before an assertion. The default time zone is pinned to UTC so that
 * clock strings and expected trigger instants share one zone.
 */
package info.syviren.weatheralarmspro;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.d2.MainActivity;
import android.support.v7.d2.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import info.syviren.weatheralarmspro.alarmas.AlarmaReceiver;
import info.syviren.weatheralarmspro.events.Event;
import info.syviren.weatheralarmspro.events.EventDatabase;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-12: the Alarms tab (settings, add, edit, delete, switch one alarm) and their rules. */
public class AlarmsTest extends AppTestBase {

    /**
     * Sunday first. days() reads the boxes in this order into a seven-character string with X for
     * checked, matching the stored form; for example "_X_____" is Monday only.
     */
    private static final int[] DAYS = { R.id.cbSunday, R.id.cbMonday, R.id.cbTuesday, R.id.cbWednesday,
            R.id.cbThursday, R.id.cbFriday, R.id.cbSaturday };

    /**
     * Set by openAlarmsTab. find and row read from it, so they only work after the app has been
     * opened.
     */
    private MainActivity activity;
    /**
     * TimeZone.setDefault changes the whole JVM, so the previous zone is kept here and restored
     * after each test.
     */
    private TimeZone zone;
    /**
     * Each MediaPlayer the app creates, in creation order, so the last entry is the sound a radio
     * button has just started.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void pinZoneAndQueryTime() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // A query time off the hour, so the random delay applied to times on the hour (see skip in
        // the daily-check test) cannot shift the expected 07:05 trigger.
        prefs().edit().putString("horaConsulta", "07:05").commit();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void alarmSettingsAreSavedAndScheduleOrCancelTheDailyCheck() {
        // One enabled alarm is needed, because with none active the daily check is cancelled, as
        // the single-alarm switching test shows.
        seed(event(3, 0, ">", "anytime", "XXXXXXX", "Fog"));
        openAlarmsTab();
        TextView state = (TextView) find(R.id.tvAlarmasActivadasDesactivadas);

        // The first tap turns alarms off, so the master switch starts on.
        tap(R.id.swAlarmas);
        assertEquals("Alarms off", toastText());
        assertEquals("Alarms off", state.getText().toString());
        assertFalse(prefs().getBoolean("alarmasActivadas", true));
        tap(R.id.swAlarmas);
        assertEquals("Alarms on", toastText());
        assertEquals("Alarms on", state.getText().toString());
        assertTrue(prefs().getBoolean("alarmasActivadas", false));
        // Switching back on schedules the check for the next 07:05.
        assertDailyCheckAt("07:05");

        tap(R.id.btHoraCheck);
        pickTime(19, 35);
        assertEquals("19:35", ((TextView) find(R.id.btHoraCheck)).getText().toString());
        assertEquals("19:35", prefs().getString("horaConsulta", null));
        // The check is rescheduled to the new time; assertScheduledAround requires exactly one
        // alarm, so the old one must have been replaced, not added to.
        assertDailyCheckAt("19:35");
        tap(R.id.swAlarmas);
        assertTrue(scheduled().isEmpty());

        // Each tap checks a different button than the one before, so every assertion sees a
        // freshly written numeroHorasPrevision.
        for (int[] hours : new int[][] { { R.id.rb48h, 48 }, { R.id.rb72h, 72 }, { R.id.rb24h, 24 } }) {
            tap(hours[0]);
            assertEquals(hours[1], prefs().getInt("numeroHorasPrevision", 0));
        }
        for (int[] sound : new int[][] { { R.id.rbSonidoLoop, 1, R.raw.alarm }, { R.id.rbNotificacion, 0, R.raw.notification } }) {
            // performClick without idle() on purpose: the shadow media lasts 500 ms, so idling a
            // second could end playback before the STARTED check.
            find(sound[0]).performClick();
            assertEquals(sound[1], prefs().getInt("tipoSonido", -1));
            ShadowMediaPlayer player = players.get(players.size() - 1);
            assertEquals(sound[2], player.getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        }
    }

    @Test
    public void newAlarmIsValidatedSavedListedAndScheduled() {
        openAlarmsTab();
        tap(R.id.fabAnadirAlarma);
        Dialog chooser = fragmentDialog("dialog");
        // Choosing a type closes the chooser and opens the detail dialog under its own tag.
        tap(chooser, R.id.btRain);
        assertFalse(chooser.isShowing());
        Dialog detail = fragmentDialog("detalles_evento");

        for (int day : DAYS)
            ((CheckBox) detail.findViewById(day)).setChecked(false);
        // Validation order is days first, then distinct times, then description. Each failure
        // leaves the dialog open and saves nothing.
        tap(detail, R.id.btAnadirAlarma);
        assertEquals("Select at least one day.", toastText());
        ((CheckBox) detail.findViewById(R.id.cbMonday)).setChecked(true);
        tap(detail, R.id.rbPeriodoDeTiempo);
        tap(detail, R.id.btHastaHora);
        // The start button defaults to 10:00, as the stored period 10:00-12:30 shows, so an end of
        // 10:00 equals the start.
        pickTime(10, 0);
        tap(detail, R.id.btAnadirAlarma);
        assertEquals("The start and end times must differ.", toastText());
        tap(detail, R.id.btHastaHora);
        pickTime(12, 30);
        tap(detail, R.id.btAnadirAlarma);
        assertEquals("Write a description.", toastText());
        assertTrue(detail.isShowing());
        assertEquals(0, EventDatabase.countEvents());

        // The bar counts tenths of a millimetre: progress 25 reads "2.5 mm" and is stored as 2.50.
        slide(detail, 25);
        assertEquals("More than 2.5 mm", text(detail.findViewById(R.id.tvMasDeUnidades)));
        save(detail, "Umbrella");
        assertFalse(detail.isShowing());
        // The fields are type, value, comparison, description, enabled, period and days, as
        // produced by describe().
        assertStored("0 2.50 > Umbrella 1 10:00-12:30 _X_____");
        View row = row(0);
        assertEquals("Rain|More than 2.5 mm|Umbrella|From 10:00 to 12:30", rowText(row));
        assertEquals(R.drawable.ic_tipo_evento_rain, shadowOf(row.findViewById(R.id.ivIconoEvento).getBackground()).getCreatedFromResId());
        ViewGroup days = row.findViewById(R.id.llDiasSeleccionados);
        // The day chips run from Sunday, so child 1 is Monday. Only selected days get the rounded
        // border, and unselected ones have no background.
        assertEquals(R.drawable.borde_redondo_dias, shadowOf(days.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(null, days.getChildAt(0).getBackground());
        assertDailyCheckAt("07:05");
    }

    @Test
    public void editOfEveryTypeShowsTheStoredValuesAndSavesTheChanges() {
        Event snow = event(4, 0, ">", "anytime", "XXXXXXX", "Snow");
        // A disabled alarm, to check that editing keeps the enabled flag; it is saved back as 0.
        snow.setEnabled(0);
        seed(event(0, 1.5f, ">", "anytime", "XXXXXXX", "Rain"),
                event(1, 283.15f, "<", "08:30-17:00", "_XXXXX_", "Cold"),
                event(2, 20 * 0.44704f, ">", "anytime", "X_____X", "Wind"),
                event(3, 0, ">", "06:00-09:15", "XXXXXXX", "Fog"),
                snow,
                event(5, 40, "<", "anytime", "__X____", "Sun"),
                event(6, 0, ">", "anytime", "XXXXXXX", "Storm"));
        openAlarmsTab();
        // In the first-run units of the US: °F and mph
        String[] shown = { "More than 1.5 mm 15", "Less than 50.0 40", "More than 20 mph 20", "Fog", "Snow",
                "Less than 40 % 39", "Thunderstorm" };
        // Only the description changes on save. Values survive the unit round trip, for example 20
        // × 0.44704 = 8.94 m/s shown as 20 mph and saved again as 8.94, and 283.15 K shown as 50
        // °F.
        String[] saved = { "0 1.50 > Rain! 1 anytime XXXXXXX", "1 283.15 < Cold! 1 08:30-17:00 _XXXXX_",
                "2 8.94 > Wind! 1 anytime X_____X", "3 0.00 > Fog! 1 06:00-09:15 XXXXXXX",
                "4 0.00 > Snow! 0 anytime XXXXXXX", "5 40.00 < Sun! 1 anytime __X____",
                "6 0.00 > Storm! 1 anytime XXXXXXX" };
        // The list formats differ from the dialog: temperature is "50°" here but "50.0" in the
        // dialog, and cloudiness is "40.0 %" here but "40 %".
        String[] listed = { "Rain|More than 1.5 mm|", "Temperature|Less than 50°|", "Wind|More than 20 mph|", "Fog|Fog|",
                "Snow|Snow|", "Cloudiness|Less than 40.0 %|", "Thunderstorm|Thunderstorm|" };
        String[] periods = { "At any time", "From 08:30 to 17:00", "At any time", "From 06:00 to 09:15", "At any time",
                "At any time", "At any time" };
        int[] icons = { R.drawable.ic_tipo_evento_rain, R.drawable.ic_tipo_evento_temp, R.drawable.ic_tipo_evento_wind,
                R.drawable.ic_tipo_evento_fog, R.drawable.ic_tipo_evento_snow, R.drawable.ic_tipo_evento_cloudness,
                R.drawable.ic_tipo_evento_thunderstorm };
        // Index i is both the database position and the list row, so the list keeps getAllEvents
        // order even after each save.
        for (int i = 0; i < 7; i++) {
            Event stored = EventDatabase.getAllEvents()[i];
            Dialog edit = editAlarm(i);
            assertEquals("Save changes", text(edit.findViewById(R.id.btAnadirAlarma)));
            // The cloudiness bar sits one below the percentage (40 % at 39), and the Fahrenheit
            // bar sits ten below the degrees (50 °F at 40).
            assertEquals(shown[i], threshold(edit));
            assertEquals(stored.getDays(), days(edit));
            assertEquals(stored.getPeriod(), period(edit));
            assertEquals(stored.getDescription(), text(edit.findViewById(R.id.etDescripcion)));
            save(edit, stored.getDescription() + "!");
            assertEquals(saved[i], describe(EventDatabase.getAllEvents()[i]));
            assertEquals(listed[i] + stored.getDescription() + "!|" + periods[i], rowText(row(i)));
            assertEquals(icons[i], shadowOf(row(i).findViewById(R.id.ivIconoEvento).getBackground()).getCreatedFromResId());
        }
        // a changed threshold and comparison
        Dialog edit = editAlarm(5);
        // Progress 79 is 80 %, by the same one-below offset as in the shown values.
        slide(edit, 79);
        tap(edit, R.id.rbMasDe);
        save(edit, "Grey");
        assertEquals("5 80.00 > Grey 1 anytime __X____", describe(EventDatabase.getAllEvents()[5]));
        assertEquals("Cloudiness|More than 80.0 %|Grey|At any time", rowText(row(5)));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheAlarmFromDatabaseAndList() {
        seed(event(0, 1, ">", "anytime", "XXXXXXX", "Umbrella"), event(3, 0, ">", "anytime", "XXXXXXX", "Fog walk"));
        openAlarmsTab();
        // The same row is asked twice. No must leave both alarms, and Yes then deletes the first
        // one.
        for (int button : new int[] { R.id.btNo, R.id.btYes }) {
            row(0).findViewById(R.id.ibEliminarAlarma).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals("Delete this alarm?", text(confirm.findViewById(R.id.tvMensaje)));
            tap(confirm, button);
            assertFalse(confirm.isShowing());
        }
        assertEquals(1, EventDatabase.countEvents());
        assertEquals("Fog walk", EventDatabase.getAllEvents()[0].getDescription());
        assertEquals(1, ((ViewGroup) find(R.id.llAlarmas)).getChildCount());
        assertEquals("Fog walk", text(row(0).findViewById(R.id.tvDescripcion)));
        // Fog walk is switched off before the rebuild, so the rebuilt row must show the stored off
        // icon.
        tap(row(0).findViewById(R.id.ibActivadaOnOff));
        assertEquals("Alarm off", toastText());
        tab(2);
        // Tab 2 holds the unit options. Changing the unit rebuilds the list from the database,
        // which checks that the deleted row stays gone.
        tap(R.id.rbC); // a unit change rebuilds the alarms page
        tab(1);
        assertEquals(1, ((ViewGroup) find(R.id.llAlarmas)).getChildCount());
        ImageView onOff = row(0).findViewById(R.id.ibActivadaOnOff);
        assertEquals(R.drawable.ic_notifications_off_18dp, shadowOf(onOff.getDrawable()).getCreatedFromResId());
        tap(onOff);
        assertEquals("Alarm on", toastText());
        // The one remaining alarm is on again, so the daily check is rescheduled.
        assertEquals(1, EventDatabase.getAllEvents()[0].getEnabled());
        assertDailyCheckAt("07:05");
    }

    @Test
    public void switchingOneAlarmStoresItAndCancelsTheCheckWhenNoneIsActive() {
        seed(event(3, 0, ">", "anytime", "XXXXXXX", "Fog"));
        openAlarmsTab();
        ImageView onOff = row(0).findViewById(R.id.ibActivadaOnOff);
        String[] toasts = { "Alarm off", "Alarm on", "Alarm off" };
        // The seeded alarm starts enabled, so i % 2 gives the expected states off, on, off in
        // turn.
        for (int i = 0; i < 3; i++) {
            tap(onOff);
            int enabled = i % 2;
            assertEquals(toasts[i], toastText());
            assertEquals(enabled, EventDatabase.getAllEvents()[0].getEnabled());
            assertEquals(enabled == 1 ? R.drawable.ic_notifications_on_18dp : R.drawable.ic_notifications_off_18dp,
                    shadowOf(onOff.getDrawable()).getCreatedFromResId());
            if (enabled == 1)
                assertDailyCheckAt("07:05");
            else
                assertTrue(scheduled().isEmpty());
        }
    }

    @Test
    public void newThresholdsAreStoredInKelvinMetresPerSecondTenthsOfMillimetreAndPercent() {
        openAlarmsTab();
        // Units change after the tab is open; each newAlarm dialog is built afterwards and picks
        // them up.
        units("celsius", "km/h");
        Dialog temp = newAlarm(R.id.btTemperature);
        assertEquals("More than 10.0", text(temp.findViewById(R.id.rbMasDe)));
        // Celsius progress is degrees plus ten: progress 5 is -5 °C, stored as 268.15 K.
        slide(temp, 5);
        assertEquals("Less than -5.0°", text(temp.findViewById(R.id.rbMenosDe)));
        tap(temp, R.id.rbMenosDe);
        save(temp, "Frost");
        Dialog wind = newAlarm(R.id.btWind);
        assertEquals("More than 40 km/h", text(wind.findViewById(R.id.tvMasDeUnidades)));
        // In km/h the bar reads the speed directly, and 36 km/h is stored as 10.00 m/s.
        slide(wind, 36);
        save(wind, "Gale");
        units("fahrenheit", "mph");
        temp = newAlarm(R.id.btTemperature);
        assertEquals("More than 50.0", text(temp.findViewById(R.id.rbMasDe)));
        save(temp, "Mild");
        wind = newAlarm(R.id.btWind);
        assertEquals("More than 20 mph", text(wind.findViewById(R.id.tvMasDeUnidades)));
        save(wind, "Breeze");
        units("fahrenheit", "m/s");
        wind = newAlarm(R.id.btWind);
        assertEquals("More than 10 m/s", text(wind.findViewById(R.id.tvMasDeUnidades)));
        slide(wind, 12);
        save(wind, "Blow");
        Dialog clouds = newAlarm(R.id.btCloudness);
        assertEquals("More than 50 %", text(clouds.findViewById(R.id.rbMasDe)));
        save(clouds, "Grey");
        clouds = newAlarm(R.id.btCloudness);
        // Progress 0 reads 1 %, again one below the percentage.
        slide(clouds, 0);
        assertEquals("Less than 1 %", text(clouds.findViewById(R.id.rbMenosDe)));
        tap(clouds, R.id.rbMenosDe);
        save(clouds, "Clear");
        Dialog rain = newAlarm(R.id.btRain);
        assertEquals("More than 0 mm", text(rain.findViewById(R.id.tvMasDeUnidades)));
        // Progress 50 is 5.0 mm, stored as 5.00.
        slide(rain, 50);
        save(rain, "Flood");
        // Rows come back in insertion order. Mild keeps the 50 °F default as 283.15 K, and Breeze
        // keeps the 20 mph default as 8.94 m/s.
        assertStored("1 268.15 < Frost 1 anytime XXXXXXX", "2 10.00 > Gale 1 anytime XXXXXXX",
                "1 283.15 > Mild 1 anytime XXXXXXX", "2 8.94 > Breeze 1 anytime XXXXXXX",
                "2 12.00 > Blow 1 anytime XXXXXXX", "5 50.00 > Grey 1 anytime XXXXXXX",
                "5 1.00 < Clear 1 anytime XXXXXXX", "0 5.00 > Flood 1 anytime XXXXXXX");
    }

    @Test
    public void storedThresholdsAreListedAndEditedInTheUsersUnits() {
        seed(event(1, 268.15f, "<", "anytime", "XXXXXXX", "Frost"), event(2, 40 / 3.6f, ">", "anytime", "XXXXXXX", "Gale"),
                event(5, 50, ">", "anytime", "XXXXXXX", "Grey"), event(0, 0.5f, ">", "anytime", "XXXXXXX", "Drizzle"));
        openAlarmsTab();
        String[][] cases = {
                { "celsius", "km/h", "Less than -5°", "More than 40 km/h", "Less than -5.0 5", "More than 40 km/h 40" },
                { "fahrenheit", "mph", "Less than 23°", "More than 25 mph", "Less than 23.0 13", "More than 25 mph 25" },
                { "celsius", "m/s", "Less than -5°", "More than 11 m/s", "Less than -5.0 5", "More than 11 m/s 11" } };
        for (String[] units : cases) {
            units(units[0], units[1]);
            // Reopened so the list is rebuilt in the new units.
            openAlarmsTab();
            assertEquals(units[2], text(row(0).findViewById(R.id.tvUnidades)));
            assertEquals(units[3], text(row(1).findViewById(R.id.tvUnidades)));
            // Percent and millimetre rows do not depend on the chosen units.
            assertEquals("More than 50.0 %", text(row(2).findViewById(R.id.tvUnidades)));
            assertEquals("More than 0.5 mm", text(row(3).findViewById(R.id.tvUnidades)));
            for (int i = 0; i < 2; i++) {
                Dialog edit = editAlarm(i);
                assertEquals(units[4 + i], threshold(edit));
                // Cancelling and idling dismisses the dialog, so the next editAlarm finds a fresh
                // one under the same tag.
                edit.cancel();
                idle();
            }
        }
    }

    @Test
    public void dailyCheckRunsAtTheNextQueryTimeAndStopsWhenNoAlarmIsActive() {
        long hour = 3600000, now = System.currentTimeMillis();
        // Adding a minute when now is on the hour makes the derived query time fall on minute 1,
        // never on the hour.
        long skip = now / 60000 % 60 == 0 ? 60000 : 0; // query times on the hour are delayed at random
        // A query time two hours ago means its next occurrence is about 22 hours ahead.
        prefs().edit().putString("horaConsulta", clock(now - 2 * hour + skip)).commit();
        openAlarmsTab();
        save(newAlarm(R.id.btFog), "Fog");
        assertScheduledAround(now + 22 * hour + skip);
        row(0).findViewById(R.id.ibEliminarAlarma).performClick();
        tap(ShadowDialog.getLatestDialog(), R.id.btYes);
        // Deleting the only alarm leaves none active, so the check is cancelled.
        assertTrue(scheduled().isEmpty());
        save(newAlarm(R.id.btSnow), "Snow");
        assertScheduledAround(now + 22 * hour + skip);

        tap(R.id.btHoraCheck);
        String later = clock(now + 2 * hour + skip);
        // clock() gives "HH:mm", so the hour and minute are the first two and last two characters.
        pickTime(Integer.parseInt(later.substring(0, 2)), Integer.parseInt(later.substring(3)));
        assertScheduledAround(now + 2 * hour + skip);

        tap(R.id.swAlarmas);
        assertTrue(scheduled().isEmpty());
        // With the master switch off, even a new active alarm schedules nothing.
        save(newAlarm(R.id.btFog), "Fog");
        assertTrue(scheduled().isEmpty());
    }

    // ---- helpers ----

    private static Event event(int type, float value, String comparison, String period, String days, String description) {
        // New events are enabled; tests that need one off set that after building it.
        Event event = new Event();
        event.setType(type);
        event.setValue(value);
        event.setComparison(comparison);
        event.setPeriod(period);
        event.setDays(days);
        event.setDescription(description);
        event.setEnabled(1);
        return event;
    }

    /** Alarms the user made before (the app's own database). */
    private void seed(Event... events) {
        // The database is opened with the app before inserting, which lets tests seed before
        // startApp.
        EventDatabase.openDatabase(app);
        for (Event event : events)
            EventDatabase.insertEvent(event);
    }

    /**
     * Writes the units straight to WeatherPrefs. Only views built afterwards, such as reopened
     * tabs or new dialogs, show them.
     */
    private void units(String temperature, String wind) {
        WeatherPrefs.setTempUnit(app, temperature);
        WeatherPrefs.setWindUnit(app, wind);
    }

    private void openAlarmsTab() {
        activity = startApp();
        // Tab 1 is the Alarms page.
        tab(1);
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    private void tap(int id) {
        tap(find(id));
    }

    private static void tap(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
    }

    private static void tap(View view) {
        view.performClick();
        // Idling runs the click's follow-up work and lets a second pass.
        idle();
    }

    private static void slide(Dialog dialog, int progress) {
        ((SeekBar) dialog.findViewById(R.id.sbUnidades)).setProgress(progress);
    }

    private static void save(Dialog detail, String description) {
        ((EditText) detail.findViewById(R.id.etDescripcion)).setText(description);
        tap(detail, R.id.btAnadirAlarma);
    }

    private static void pickTime(int hour, int minute) {
        // The picker is the most recent dialog, so this must directly follow the tap that opened
        // it.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private Dialog fragmentDialog(String tag) {
        // A missing tag gives a null fragment and fails with a NullPointerException.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private Dialog newAlarm(int typeButton) {
        tap(R.id.fabAnadirAlarma);
        tap(fragmentDialog("dialog"), typeButton);
        return fragmentDialog("detalles_evento");
    }

    private Dialog editAlarm(int index) {
        tap(row(index).findViewById(R.id.ibEditarAlarma));
        return fragmentDialog("detalles_evento");
    }

    private View row(int index) {
        // Row order follows the list's children, which the tests expect to match database order.
        return ((ViewGroup) find(R.id.llAlarmas)).getChildAt(index);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String rowText(View row) {
        return text(row.findViewById(R.id.tvTipoEvento)) + "|" + text(row.findViewById(R.id.tvUnidades)) + "|"
                + text(row.findViewById(R.id.tvDescripcion)) + "|" + text(row.findViewById(R.id.tvPeriodoHoras));
    }

    /** The threshold the dialog shows: its label (the checked comparison where there is one) and the bar's position. */
    private static String threshold(Dialog dialog) {
        View comparisons = dialog.findViewById(R.id.rgMasDeOMenosDe);
        RadioButton more = dialog.findViewById(R.id.rbMasDe);
        // When the comparison group is hidden, the label comes from the unit text instead, as for
        // wind ("More than 20 mph").
        String label = comparisons.getVisibility() == View.VISIBLE
                ? text(more.isChecked() ? more : dialog.findViewById(R.id.rbMenosDe))
                : text(dialog.findViewById(R.id.tvMasDeUnidades));
        View bar = dialog.findViewById(R.id.sbUnidades);
        // Types without a bar (fog, snow, thunderstorm) yield the label alone, for example "Fog".
        return bar.getVisibility() == View.VISIBLE ? label + " " + ((SeekBar) bar).getProgress() : label;
    }

    private static String days(Dialog dialog) {
        StringBuilder days = new StringBuilder();
        for (int day : DAYS)
            days.append(((CheckBox) dialog.findViewById(day)).isChecked() ? 'X' : '_');
        return days.toString();
    }

    private static String period(Dialog dialog) {
        // Gives "anytime", or "HH:mm-HH:mm" from the two time buttons, matching the stored period
        // form.
        return ((RadioButton) dialog.findViewById(R.id.rbPeriodoDeTiempo)).isChecked()
                ? text(dialog.findViewById(R.id.btDesdeHora)) + "-" + text(dialog.findViewById(R.id.btHastaHora)) : "anytime";
    }

    private static String describe(Event e) {
        // %.2f uses the default locale, which the base class sets to US, so values read "2.50"
        // rather than "2,50".
        return String.format("%d %.2f %s %s %d %s %s", e.getType(), e.getValue(), e.getComparison(), e.getDescription(),
                e.getEnabled(), e.getPeriod(), e.getDays());
    }

    private static void assertStored(String... expected) {
        // Compares the whole table in order, so extra or reordered rows fail.
        Event[] events = EventDatabase.getAllEvents();
        List<String> stored = new ArrayList<>();
        for (Event event : events)
            stored.add(describe(event));
        assertEquals(List.of(expected), stored);
    }

    private List<ScheduledAlarm> scheduled() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** The daily check is set, once, for AlarmaReceiver at the next time of day hh:mm. */
    private void assertDailyCheckAt(String time) {
        ZonedDateTime now = ZonedDateTime.now();
        // Today's date at the given time of day, in the pinned UTC zone.
        ZonedDateTime next = now.with(LocalTime.parse(time));
        // If the time has already passed today the check is due tomorrow; an exact match stays
        // today.
        if (next.isBefore(now))
            next = next.plusDays(1);
        // With the window (millis − 61000, millis + 1000], adding 999 accepts triggers from about
        // a minute before the target up to just under two seconds after it.
        assertScheduledAround(next.toInstant().toEpochMilli() + 999);
    }

    /** The daily check is set for the minute that ends at the given instant. */
    private void assertScheduledAround(long millis) {
        List<ScheduledAlarm> alarms = scheduled();
        // Exactly one pending alarm: scheduling twice without cancelling fails here.
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmaReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The check repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertTrue("due " + alarm.triggerAtTime + ", expected about " + millis,
                alarm.triggerAtTime > millis - 61000 && alarm.triggerAtTime <= millis + 1000);
    }

    private static String clock(long millis) {
        // SimpleDateFormat uses the default zone, which is UTC here, matching assertDailyCheckAt.
        return new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(millis));
    }
}
