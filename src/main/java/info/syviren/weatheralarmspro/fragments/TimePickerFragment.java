/*
 * Shows a time picker seeded from an "HH:mm" string held under "horaInicial". When the user
 * confirms, the chosen time is saved as the query time only if the "botonHora" value matches
 * btHoraCheck. In that case alarms are rescheduled when alarms are enabled and at least one active
 * event exists, and the on-screen button label is updated.
 */
package info.syviren.weatheralarmspro.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.TimePicker;

import android.support.v7.d2.R;
import info.syviren.weatheralarmspro.alarmas.AlarmScheduler;
import info.syviren.weatheralarmspro.events.EventDatabase;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;

public class TimePickerFragment extends android.support.v4.a.h implements

        TimePickerDialog.OnTimeSetListener {



    @Override

    public Dialog c(Bundle savedInstanceState) {

// The initial time comes from the "horaInicial" argument (HH:mm)

        String horaInicial = j().getString("horaInicial");

        // The string must contain a colon with an integer on each side, or the split and parse
        // below throw. For example, "07:05" gives hour 7 and minute 5.
        String[] arrayHoraInicial = horaInicial.split(":");

        int hour = Integer.parseInt(arrayHoraInicial[0]);

        int minute = Integer.parseInt(arrayHoraInicial[1]);



// Create a new instance of TimePickerDialog and return it

        TimePickerDialog tpDialogo = new TimePickerDialog(m(),

                R.style.DialogTheme, this, hour, minute,

                DateFormat.is24HourFormat(m()));

        tpDialogo.setTitle("");



        return tpDialogo;



    }



    @Override
    public void onTimeSet(TimePicker view, int hour, int min) {

        // "botonHora" names the button that opened the picker, and only btHoraCheck is handled.
        // Any other id makes the confirmation a no-op.
        int idBoton = j().getInt("botonHora");

        // Zero-padding keeps the same "HH:mm" shape that the creation step parses back. For
        // example, hour 7 and minute 5 become "07:05".
        String time = String.format("%02d:%02d", hour, min);

        if(idBoton == R.id.btHoraCheck){
            // The time is saved before scheduling so that WeatherPrefs.getQueryTime() on the next
            // line already returns the new value.
            WeatherPrefs.setQueryTime(l(), time);
            if(WeatherPrefs.isAlarmsEnabled() && EventDatabase.countActiveEvents() > 0)
                AlarmScheduler.schedule(l(), WeatherPrefs.getQueryTime(), false);

            // The button is looked up again on every confirmation, so its label always shows the
            // last time chosen.
            Button btHora = (Button) m().findViewById(R.id.btHoraCheck);
            btHora.setText(time);
        }
    }



}
