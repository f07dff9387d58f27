/*
 * Builds the alarms screen. It has a master switch that turns the alarm schedule on or off, a
 * query-time button, choices for forecast hours and alert sound, and one row per weather event
 * held in MainActivity.events. Row buttons edit, delete or enable an event; each path writes
 * through EventDatabase and then, based on EventDatabase.countActiveEvents, calls
 * AlarmScheduler.schedule or AlarmScheduler.cancel. New events start at the floating button, which
 * opens EventTypeFragment; its buttons open EventDetailFragment with a string resource id naming
 * the event kind, and saving there reloads MainActivity.events from the database. Event values are
 * kept in Kelvin, m/s, mm and percent, and converted to the user's units only for display.
 */
package info.syviren.weatheralarmspro.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.a.h;
import android.support.v4.a.i;
import android.support.v4.a.t;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.support.v7.d2.MainActivity;
import android.support.v7.d2.MainPagerAdapter;
import android.support.v7.d2.R;
import info.syviren.weatheralarmspro.alarmas.AlarmScheduler;
import info.syviren.weatheralarmspro.events.Event;
import info.syviren.weatheralarmspro.events.EventDatabase;
import info.syviren.weatheralarmspro.ui.ConfirmDialog;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;
import info.syviren.weatheralarmspro.weather.SoundPlayer;
import info.syviren.weatheralarmspro.weather.WeatherFormatter;

import static info.syviren.weatheralarmspro.alarmas.AlarmScheduler.schedule;
import static info.syviren.weatheralarmspro.ui.Toaster.showMessage;
import static info.syviren.weatheralarmspro.settings.WeatherPrefs.getForecastHours;
import static info.syviren.weatheralarmspro.settings.WeatherPrefs.getQueryTime;
import static info.syviren.weatheralarmspro.settings.WeatherPrefs.getSoundType;
import static info.syviren.weatheralarmspro.settings.WeatherPrefs.getTempUnit;
import static info.syviren.weatheralarmspro.settings.WeatherPrefs.getWindUnit;
import static info.syviren.weatheralarmspro.settings.WeatherPrefs.isAlarmsEnabled;
import static info.syviren.weatheralarmspro.settings.WeatherPrefs.setAlarmsEnabled;
import static info.syviren.weatheralarmspro.settings.WeatherPrefs.setForecastHours;
import static info.syviren.weatheralarmspro.settings.WeatherPrefs.setSoundType;
import static info.syviren.weatheralarmspro.weather.WeatherFormatter.formatFloat;

/**
 * Screen listing the weather alarms plus the global alarm settings: on/off switch, query time,
 * forecast hours and alert sound. Each saved event gets one row, built from
 * MainActivity.events.
 */
public class AlarmListFragment extends i {

    /**
     * Builds the whole screen on every call. Rows come from MainActivity.events, not
     * from the database, so that list has to be refreshed before this runs again.
     */
    @Override
    public View a(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_alarmas, container, false);

        // The icon, label and switch all mirror isAlarmsEnabled(). They are set before the
        // listener is attached, so setChecked here does not fire it and does not write the
        // preference or reschedule.
        final ImageView ivAlarmaOnOff = (ImageView) view.findViewById(R.id.ivAlarmOnOff);
        Switch swAlarmas = (Switch) view.findViewById(R.id.swAlarmas);
        final TextView tvAlarmasActivadasDesactivadas = (TextView) view.findViewById(R.id.tvAlarmasActivadasDesactivadas);

        // Definir el icono adecuado para mostrar el estado de las alarmas
        // según se encuentren activadas o no
        if (isAlarmsEnabled()) {
            ivAlarmaOnOff.setBackgroundResource(R.drawable.ic_alarm_on_white_24dp);
            tvAlarmasActivadasDesactivadas.setText(R.string.alarmasActivadas);
            swAlarmas.setChecked(true);
        } else {
            ivAlarmaOnOff.setBackgroundResource(R.drawable.ic_alarm_off_white_24dp);
            tvAlarmasActivadasDesactivadas.setText(R.string.alarmasDesactivadas);
            swAlarmas.setChecked(false);
        }

        // Activar/Desactivar el sistema de alarmas
        swAlarmas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning the switch on updates the icon and label, stores the preference and
                // shows a message. Scheduling happens only when at least one event is active; with
                // zero active events the system is marked enabled but nothing is scheduled until
                // an event is enabled or saved.
                if (isChecked) {
                    ivAlarmaOnOff.setBackgroundResource(R.drawable.ic_alarm_on_white_24dp);
                    tvAlarmasActivadasDesactivadas.setText(R.string.alarmasActivadas);
                    setAlarmsEnabled(l(), true);
                    showMessage(R.string.alarmasActivadas, l());
                    if (EventDatabase.countActiveEvents() > 0) {
                        schedule(l(), getQueryTime(), false);
                    }
                } else {
                    // Turning it off cancels AlarmScheduler whatever the count of active events.
                    // The per-event enabled flags in the database are left untouched, so switching
                    // back on can schedule again.
                    ivAlarmaOnOff.setBackgroundResource(R.drawable.ic_alarm_off_white_24dp);
                    tvAlarmasActivadasDesactivadas.setText(R.string.alarmasDesactivadas);
                    setAlarmsEnabled(l(), false);
                    showMessage(R.string.alarmasDesactivadas, l());
                    AlarmScheduler.cancel();
                }

            }
        });

        // Shows the stored query time in the LCD typeface from MainActivity. The text is set once
        // here from getQueryTime(), and nothing in this method updates it afterwards.
        Button btHoraAlarmas = (Button) view.findViewById(R.id.btHoraCheck);
        btHoraAlarmas.setTypeface(MainActivity.lcdTypeface);
        btHoraAlarmas.setText(getQueryTime());
        btHoraAlarmas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TimePickerFragment reads back the Bundle keys botonHora and horaInicial.
                // horaInicial must be "HH:MM", because the picker splits it on the colon and
                // parses both halves as integers.
                h newFragment = new TimePickerFragment();
                Bundle args = new Bundle();
                args.putInt("botonHora", R.id.btHoraCheck);
                args.putString("horaInicial", getQueryTime());
                newFragment.g(args);
                newFragment.a(o(), "");
            }
        });

        // Numero de horas a mostrar en las alarmas
        RadioGroup rgNumeroHoras = (RadioGroup) view.findViewById(R.id.rgNumeroHoras);
        RadioButton rb24h = (RadioButton) view.findViewById(R.id.rb24h);
        RadioButton rb48h = (RadioButton) view.findViewById(R.id.rb48h);
        RadioButton rb72h = (RadioButton) view.findViewById(R.id.rb72h);

        // Only 24, 48 and 72 have a matching radio button, so any other stored value leaves the
        // group with nothing checked. getForecastHours is called once per comparison, up to three
        // times.
        if (getForecastHours() == 24) {
            rb24h.setChecked(true);
        } else if (getForecastHours() == 48) {
            rb48h.setChecked(true);
        } else if (getForecastHours() == 72) {
            rb72h.setChecked(true);
        }

        rgNumeroHoras.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // Maps the checked id to an hour count and writes it. The != guards skip the write
                // for 24 and 48 when the stored value already matches. Any id that does not
                // satisfy the first two conditions reaches the last branch, which writes 72.
                if (checkedId == R.id.rb24h && getForecastHours() != 24) {
                    setForecastHours(l(), 24);
                } else if (checkedId == R.id.rb48h && getForecastHours() != 48) {
                    setForecastHours(l(), 48);
                } else {
                    setForecastHours(l(), 72);
                }

            }
        });

        // Seleccion del tipo de sonido a usar con las alertas meteorologicas
        final RadioGroup rgTipoSonido = (RadioGroup) view.findViewById(R.id.rgTipoSonido);
        RadioButton rbSonidoLoop = (RadioButton) view.findViewById(R.id.rbSonidoLoop);
        RadioButton rbNotificacion = (RadioButton) view.findViewById(R.id.rbNotificacion);


        // Stored type 0 checks the notification button and 1 checks rbSonidoLoop, matching the
        // notification and alarm raw resources previewed below. Any other stored value leaves
        // neither button checked.
        if (getSoundType() == 0) {
            rbNotificacion.setChecked(true);
        } else if (getSoundType() == 1) {
            rbSonidoLoop.setChecked(true);
        }

        rgTipoSonido.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // Each selection previews its sound even when the stored type does not change:
                // SoundPlayer.stop runs first, then play with the chosen raw resource, then start.
                // The preference is written only when it differs from the stored type.
                if (checkedId == R.id.rbNotificacion) {
                    if (getSoundType() != 0) {
                        setSoundType(l(), 0);
                    }
                    SoundPlayer.stop();
                    SoundPlayer.play(R.raw.notification, l(), false);
                    SoundPlayer.start();
                } else if (checkedId == R.id.rbSonidoLoop) {
                    if (getSoundType() != 1) {
                        setSoundType(l(), 1);
                    }
                    SoundPlayer.stop();
                    SoundPlayer.play(R.raw.alarm, l(), false);
                    SoundPlayer.start();
                }

            }
        });

        // Abrir ventana para elegir el tipo de la nueva alarma al pulsar el boton (+)
        final FloatingActionButton fabAnadirAlarma = (FloatingActionButton) view.findViewById(R.id.fabAnadirAlarma);
        // The add button opens EventTypeFragment under the tag "dialog". The event itself is
        // created later by the EventDetailFragment that the type screen opens.
        fabAnadirAlarma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                h newFragment = new EventTypeFragment();
                newFragment.a(o().a(), "dialog");
            }
        });


        // Cargar todas las alarmas existentes
        final LinearLayout llAlarmas = (LinearLayout) view.findViewById(R.id.llAlarmas);


        // Rows come from the in-memory MainActivity.events array, and an empty array leaves
        // llAlarmas with no children. Each iteration captures its own alarma and row layout, which
        // the listeners below use after this loop has finished.
        for (final Event alarma : MainActivity.events) {

            // Inflating with the container but attachToRoot false gives the row the container's
            // layout params without adding it there. The row is added to llAlarmas at the end of
            // the iteration instead.
            final LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.list_item_alarma, container, false);
            ImageButton ibEditarAlarma = (ImageButton) linearLayout.findViewById(R.id.ibEditarAlarma);

            // Editar evento
            ibEditarAlarma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Editing opens EventDetailFragment with idTableEvento set to this event's id
                    // and edicionEvento set to true. That fragment reloads the event from
                    // EventDatabase by id rather than using this in-memory copy.
                    t ft = o().a();
                    h detalles_evento = new EventDetailFragment();

                    Bundle args = new Bundle();
                    args.putInt("idTableEvento", alarma.getId());
                    args.putBoolean("edicionEvento", true);
                    detalles_evento.g(args);
                    detalles_evento.a(ft, "detalles_evento");

                }
            });

            ImageView ivIconoEvento = (ImageView) linearLayout.findViewById(R.id.ivIconoEvento);
            TextView tvTipoEvento = (TextView) linearLayout.findViewById(R.id.tvTipoEvento);
            TextView tvUnidades = (TextView) linearLayout.findViewById(R.id.tvUnidades);
            TextView tvDescripcion = (TextView) linearLayout.findViewById(R.id.tvDescripcion);

            tvDescripcion.setText(alarma.getDescription());

            TextView tvPeriodoHoras = (TextView) linearLayout.findViewById(R.id.tvPeriodoHoras);
            String periodoHoras;
            // A period is either the literal "anytime" or "HH:MM-HH:MM". The first five characters
            // are the start and everything after the dash at index 5 is the end, so "10:00-12:00"
            // shows 10:00 and 12:00.
            if (alarma.getPeriod().equals("anytime")) {
                periodoHoras = a(R.string.enCualquierHora);
            } else {
                periodoHoras = String.format(a(R.string.desdeHoraHastaHora), alarma.getPeriod().substring(0, 5), alarma.getPeriod().substring(6));
            }

            LinearLayout llDiasSeleccionados = (LinearLayout) linearLayout.findViewById(R.id.llDiasSeleccionados);

            // The days string holds one character per day starting at Sunday, as
            // seleccionarDiasSemana writes it, with 'X' for a selected day. Child i of
            // llDiasSeleccionados is highlighted for each 'X', so the layout's day views must
            // follow the same Sunday-first order and the string needs at least seven characters.
            for (int i = 0; i < 7; i++) {
                if (alarma.getDays().charAt(i) == 'X') {
                    TextView tvDiaAlarma = (TextView) llDiasSeleccionados.getChildAt(i);
                    tvDiaAlarma.setBackgroundResource(R.drawable.borde_redondo_dias);
                }
            }

            tvPeriodoHoras.setText(periodoHoras);

            // The type code picks the icon, title and value text: 0 rain, 1 temperature, 2 wind, 3
            // fog, 4 snow, 5 cloudiness, 6 thunderstorm. These are the same codes
            // EventDetailFragment writes on save. An unknown code leaves those views as the layout
            // defines them.
            if (alarma.getType() == 0) {
                ivIconoEvento.setBackgroundResource(R.drawable.ic_tipo_evento_rain);
                tvTipoEvento.setText(R.string.eventoRain);
                // Rain is stored in mm and shown from the first three characters of its string
                // form, so 2.5 prints as "2.5". Values saved by the detail screen range from 0.0
                // to 5.0, whose string form is exactly three characters.
                tvUnidades.setText(String.format(a(R.string.masDeXMm), ("" + alarma.getValue()).substring(0, 3)));
            } else if (alarma.getType() == 5) {
                ivIconoEvento.setBackgroundResource(R.drawable.ic_tipo_evento_cloudness);
                tvTipoEvento.setText(R.string.eventoCloudness);
                // Cloudiness uses the stored comparison: "<" picks the less-than text and anything
                // else the more-than text. Each is filled with the raw percentage and followed by
                // " %".
                tvUnidades.setText(alarma.getComparison().equals("<") ? String.format(a(R.string.menosDeXPorcentaje), alarma.getValue() + "") + " %" : String.format(a(R.string.masDeXPorcentaje), alarma.getValue() + "") + " %");
            } else if (alarma.getType() == 1) {
                ivIconoEvento.setBackgroundResource(R.drawable.ic_tipo_evento_temp);
                tvTipoEvento.setText(R.string.eventoTemp);
                // Temperatures are stored in Kelvin and converted for display. With 283.15 stored,
                // celsius gives 10, and any other unit setting gives 10 × 1.8 + 32 = 50
                // Fahrenheit, passed to formatFloat with 0 as its second argument.
                float temp = alarma.getValue();
                float tempFormatted = 0;
                if (getTempUnit().equals("celsius")) {
                    tempFormatted = temp - 273.15f;
                } else {
                    tempFormatted = (temp - 273.15f) * 1.8f + 32;
                }
                tvUnidades.setText(alarma.getComparison().equals("<") ? a(R.string.eventoMenosDe) + " " + formatFloat(tempFormatted, 0) + "\u00B0" : a(R.string.eventoMasDe) + " " + formatFloat(tempFormatted, 0) + "\u00B0");
            } else if (alarma.getType() == 2) {
                ivIconoEvento.setBackgroundResource(R.drawable.ic_tipo_evento_wind);
                tvTipoEvento.setText(R.string.eventoWind);

                // Wind is stored in m/s. A stored 10 shows as 10 m/s, 10 × 3.6 = 36 km/h, or 10 /
                // 0.44704 ≈ 22 mph. A unit string other than these three leaves tvUnidades
                // unchanged.
                if (getWindUnit().equals("m/s")) {
                    tvUnidades.setText(a(R.string.eventoMasDe) + " " + formatFloat(alarma.getValue(), 0) + " m/s");
                } else if (getWindUnit().equals("km/h")) {
                    tvUnidades.setText(a(R.string.eventoMasDe) + " " + formatFloat(alarma.getValue() * 3.6f, 0) + " km/h");
                } else if (getWindUnit().equals("mph")) {
                    tvUnidades.setText(a(R.string.eventoMasDe) + " " + formatFloat(alarma.getValue() / 0.44704f, 0) + " mph");
                }
            } else if (alarma.getType() == 3) {
                // Fog, snow and thunderstorm carry no threshold, so the value text repeats the
                // event name.
                ivIconoEvento.setBackgroundResource(R.drawable.ic_tipo_evento_fog);
                tvUnidades.setText(R.string.eventoFog);
                tvTipoEvento.setText(R.string.eventoFog);
            } else if (alarma.getType() == 4) {
                ivIconoEvento.setBackgroundResource(R.drawable.ic_tipo_evento_snow);
                tvUnidades.setText(R.string.eventoSnow);
                tvTipoEvento.setText(R.string.eventoSnow);
            } else if (alarma.getType() == 6) {
                ivIconoEvento.setBackgroundResource(R.drawable.ic_tipo_evento_thunderstorm);
                tvUnidades.setText(R.string.eventoThunderstorm);
                tvTipoEvento.setText(R.string.eventoThunderstorm);
            }

            // Eliminar evento
            ImageButton ibEliminarAlarma = (ImageButton) linearLayout.findViewById(R.id.ibEliminarAlarma);

            ibEliminarAlarma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // All deletion work is in onConfirm; onCancel is left empty.
                    new ConfirmDialog(l(), R.string.eliminarAlarma, R.drawable.ic_delete_white_24dp){
                        @Override
                        public void onConfirm() {

                            // The database row goes first and the in-memory array second. That way
                            // countActiveEvents below already excludes this event.
                            EventDatabase.deleteEvent(alarma.getId());
                            // Arrays.asList gives a fixed-size view, so it is copied into an
                            // ArrayList before remove. remove(alarma) drops the first element
                            // equal to it, and the shorter array then replaces
                            // MainActivity.events.
                            List<Event> restantes = new ArrayList<>(Arrays.asList(MainActivity.events));
                            restantes.remove(alarma);
                            MainActivity.events = restantes.toArray(new Event[0]);

                            // Si no hay alarmas activas, finalizar el AlarmScheduler
                            if (EventDatabase.countActiveEvents() == 0) {
                                // Cancelling happens only when no active events remain. Deleting
                                // one of several active events leaves the schedule as it was.
                                AlarmScheduler.cancel();
                            }

                            // The row fades out with fade_out_anim and is removed from llAlarmas
                            // only when the animation ends, so it stays in place during the fade.
                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_anim);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Posting to the main looper defers removeView until after the
                                    // animation-end callback returns. This avoids changing
                                    // llAlarmas while it is still dispatching the animation on
                                    // this row.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            llAlarmas.removeView(linearLayout);
                                        }
                                    });
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            linearLayout.startAnimation(animation);
                        }

                        @Override
                        public void onCancel() {
                            // Do nothing
                        }
                    }.show();
                }
            });


            final ImageButton ibActivadaOnOff = (ImageButton) linearLayout.findViewById(R.id.ibActivadaOnOff);

            // The bell icon mirrors the event's enabled flag: 1 means enabled, and any other value
            // is shown as disabled.
            if (alarma.getEnabled() == 1) {
                ibActivadaOnOff.setImageResource(R.drawable.ic_notifications_on_18dp);
            } else {
                ibActivadaOnOff.setImageResource(R.drawable.ic_notifications_off_18dp);
            }

            ibActivadaOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The toggle flips the flag on the same Event object held in
                    // MainActivity.events. The in-memory list therefore matches the database write
                    // below without a reload.
                    if (alarma.getEnabled() == 1) {
                        ((ImageView) view).setImageResource(R.drawable.ic_notifications_off_18dp);
                        alarma.setEnabled(0);
                        showMessage(R.string.notificacionDesactivada, l());
                    } else {
                        ((ImageView) view).setImageResource(R.drawable.ic_notifications_on_18dp);
                        alarma.setEnabled(1);
                        showMessage(R.string.notificacionActivada, l());
                    }

                    // After the write, zero active events cancels the schedule. Otherwise schedule
                    // is called with the stored query time whenever the master switch is on,
                    // without the AlarmScheduler.isScheduled check that the save path uses.
                    EventDatabase.updateEvent(alarma.getId(), alarma);
                    // Si no hay alarmas activas, finalizar el AlarmScheduler
                    if (EventDatabase.countActiveEvents() == 0) {
                        AlarmScheduler.cancel();
                    } else {
                        // Si hay otras alarmas habilitadas, programar el AlarmScheduler
                        if (isAlarmsEnabled()) {
                            schedule(l(), getQueryTime(), false);
                        }
                    }
                }
            });

            // Rows are appended in array order, so the list order follows MainActivity.events.
            llAlarmas.addView(linearLayout);

        } // Fin cargar lista de alarmas


        return view;
    }


    /**
     * Dialog for creating or editing one event. edicionEvento true means edit mode, with
     * idTableEvento naming the row to load; false means a new event whose kind comes from
     * tituloEvento, a string resource id. The kind drives the seek bar range and the labels, and
     * on save it sets the type code and the stored value.
     */
    public static class EventDetailFragment extends h {

        /**
         * These are static so TimePickerFragment can reach them. Each build of this fragment's
         * view replaces both, and onTimeSet writes to the latest pair.
         */
        private static Button startTimeButton;
        private static Button endTimeButton;


        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_detalles_evento, container, false);

            // Holds a string resource id, not a type code. A value of 0 means no kind matched, in
            // which case none of the value branches below run and the seek bar keeps its layout
            // settings.
            int tituloEvento = 0;

            // Window.requestFeature has to run before the window's content is set, so the no-title
            // request is made while the view is still being built. The border drawable replaces
            // the default background.
            c().getWindow().setBackgroundDrawableResource(R.drawable.borde);
            c().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            final RadioGroup rgMasDeoMenosDe = (RadioGroup) view.findViewById(R.id.rgMasDeOMenosDe);
            final RadioButton rbMasDe = (RadioButton) view.findViewById(R.id.rbMasDe);
            final RadioButton rbMenosDe = (RadioButton) view.findViewById(R.id.rbMenosDe);

            final EditText etDescripcion = (EditText) view.findViewById(R.id.etDescripcion);

            final CheckBox cbSunday = (CheckBox) view.findViewById(R.id.cbSunday);
            final CheckBox cbMonday = (CheckBox) view.findViewById(R.id.cbMonday);
            final CheckBox cbTuesday = (CheckBox) view.findViewById(R.id.cbTuesday);
            final CheckBox cbWednesday = (CheckBox) view.findViewById(R.id.cbWednesday);
            final CheckBox cbThursday = (CheckBox) view.findViewById(R.id.cbThursday);
            final CheckBox cbFriday = (CheckBox) view.findViewById(R.id.cbFriday);
            final CheckBox cbSaturday = (CheckBox) view.findViewById(R.id.cbSaturday);

            final RadioButton rbPeriodoDeTiempo = (RadioButton) view.findViewById(R.id.rbPeriodoDeTiempo);

            final Button btAnadirAlarma = (Button) view.findViewById(R.id.btAnadirAlarma);

            final RelativeLayout rlPeriodoDeTiempo = (RelativeLayout) view.findViewById(R.id.rlPeriodoDeTiempo);
            final RadioGroup rgPeriodoHoras = (RadioGroup) view.findViewById(R.id.rgPeriodoHoras);

            // Only the rbPeriodoDeTiempo choice shows the start and end buttons. Any other checked
            // id hides them with GONE, which frees their space.
            rgPeriodoHoras.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    if (checkedId == R.id.rbPeriodoDeTiempo) {
                        rlPeriodoDeTiempo.setVisibility(View.VISIBLE);
                    } else {
                        rlPeriodoDeTiempo.setVisibility(View.GONE);
                    }
                }
            });

            // Assigned before the listeners are set up, so both the listeners and
            // TimePickerFragment work with the buttons of this view.
            startTimeButton = (Button) view.findViewById(R.id.btDesdeHora);
            endTimeButton = (Button) view.findViewById(R.id.btHastaHora);


            startTimeButton.setTypeface(MainActivity.lcdTypeface);
            endTimeButton.setTypeface(MainActivity.lcdTypeface);
            // New events start with a 10:00 to 12:00 window. In edit mode these texts are
            // overwritten further down when the stored period is not "anytime".
            startTimeButton.setText("10:00");
            endTimeButton.setText("12:00");

            startTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    h newFragment = new TimePickerFragment();
                    Bundle args = new Bundle();
                    args.putInt("botonHora", R.id.btDesdeHora);
                    // In edit mode the picker opens at the button's current text, which may
                    // already be a time picked earlier. For a new event the picker always opens at
                    // 10:00 here and at 12:00 for the end button, whatever the buttons show.
                    if (j().getBoolean("edicionEvento")) {
                        args.putString("horaInicial", startTimeButton.getText().toString());
                    } else {
                        args.putString("horaInicial", "10:00");
                    }
                    newFragment.g(args);
                    newFragment.a(o(), "");
                }
            });


            endTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    h newFragment = new TimePickerFragment();
                    Bundle args = new Bundle();
                    args.putInt("botonHora", R.id.btHastaHora);
                    if (j().getBoolean("edicionEvento")) {
                        args.putString("horaInicial", endTimeButton.getText().toString());
                    } else {
                        args.putString("horaInicial", "12:00");
                    }
                    newFragment.g(args);
                    newFragment.a(o(), "");
                }
            });


            // Cargar datos del evento, si es que estamos en modo edicion
            Event alarma = null;
            // Edit mode reads the event from EventDatabase by idTableEvento and turns its type
            // code back into the string resource id used by the rest of this method. Both modes
            // then meet in the same branches below.
            if (j().getBoolean("edicionEvento")) {
                alarma = EventDatabase.getEvent(j().getInt("idTableEvento"));

                switch (alarma.getType()) {
                    case 0:
                        tituloEvento = R.string.eventoRain;
                        break;
                    case 1:
                        tituloEvento = R.string.eventoTemp;
                        break;
                    case 2:
                        tituloEvento = R.string.eventoWind;
                        break;
                    case 3:
                        tituloEvento = R.string.eventoFog;
                        break;
                    case 4:
                        tituloEvento = R.string.eventoSnow;
                        break;
                    case 5:
                        tituloEvento = R.string.eventoCloudness;
                        break;
                    case 6:
                        tituloEvento = R.string.eventoThunderstorm;
                        break;
                }

                etDescripcion.setText(alarma.getDescription());
                // cargarDiasSemana only unchecks days marked '_', so each day marked 'X' keeps the
                // checked state the layout gives its box.
                cargarDiasSemana(alarma.getDays(), cbSunday, cbMonday, cbTuesday, cbWednesday, cbThursday, cbFriday, cbSaturday);
                btAnadirAlarma.setText(R.string.guadarCambios);

                // A stored window such as "07:30-09:00" shows the time section, fills the buttons
                // with "07:30" and "09:00", and selects rbPeriodoDeTiempo. Checking that button
                // also fires the period listener above.
                if (!alarma.getPeriod().equals("anytime")) {
                    rlPeriodoDeTiempo.setVisibility(View.VISIBLE);
                    startTimeButton.setText(alarma.getPeriod().substring(0, 5));
                    endTimeButton.setText(alarma.getPeriod().substring(6));
                    rbPeriodoDeTiempo.setChecked(true);
                }

                // Only ">" selects more-than; "<" and any other stored comparison select
                // less-than.
                if (alarma.getComparison().equals(">")) {
                    rbMasDe.setChecked(true);
                } else {
                    rbMenosDe.setChecked(true);
                }

            } else {
                // A new event takes its kind from the tituloEvento argument set by
                // EventTypeFragment.
                tituloEvento = j().getInt("tituloEvento");
            }
            // Fin de cargar datos del evento


            // Ajustar los valores posibles del evento en funcion del tipo seleccionado
            final TextView tvUnidades = (TextView) view.findViewById(R.id.tvMasDeUnidades);
            final SeekBar sbUnidades = (SeekBar) view.findViewById(R.id.sbUnidades);
            // Copied into final locals so the listeners can capture them. offsetLimit is the value
            // of seek bar position 0 in display units, so a shown value is progress + offsetLimit.
            final int finalTituloEvento = tituloEvento;
            float offsetLimit = 0;

            // Rain progress counts tenths of a millimetre. The maximum of 50 is 5.0 mm, and a
            // stored 2.5 mm sets progress 25.
            if (tituloEvento == R.string.eventoRain) {
                sbUnidades.setMax(50);  // Valor maximo de precipitacion a seleccionar = 5 mm
                tvUnidades.setVisibility(View.VISIBLE);
                if (!j().getBoolean("edicionEvento")) {
                    tvUnidades.setText(a(R.string.masDe) + " 0 mm");
                } else {
                    tvUnidades.setText(a(R.string.masDe) + " " + alarma.getValue() + " mm");
                    sbUnidades.setProgress((int) (alarma.getValue() * 10));
                }
            } else if (tituloEvento == R.string.eventoCloudness) {
                // Cloudiness uses progress 0 to 98 plus an offset of 1, i.e. 1 % to 99 %. The
                // default progress 49 is 50 %, and a stored 30 sets progress 29. The threshold
                // appears in the radio labels, so tvUnidades is hidden but keeps its space.
                sbUnidades.setMax(98);  // Valor maximo de la SeekBar = 98 (99% de nubosidad)
                offsetLimit = 1.0f; // En este caso tenemos un limite minimo = 1%
                tvUnidades.setVisibility(View.INVISIBLE);
                if (!j().getBoolean("edicionEvento")) {
                    rbMasDe.setText(a(R.string.eventoMasDe) + " 50 %");
                    rbMenosDe.setText(a(R.string.eventoMenosDe) + " 50 %");
                    sbUnidades.setProgress(49);
                } else {
                    sbUnidades.setProgress((int) (alarma.getValue() - 1));
                    rbMasDe.setText(a(R.string.eventoMasDe) + " " + (int) alarma.getValue() + " %");
                    rbMenosDe.setText(a(R.string.eventoMenosDe) + " " + (int) alarma.getValue() + " %");
                }
                rgMasDeoMenosDe.setVisibility(View.VISIBLE);
            } else if (tituloEvento == R.string.eventoTemp) {
                // Celsius maps progress 0–50 to −10…40 with default 20 (10 °C); fahrenheit maps
                // 0–100 to 10…110 with default 40 (50 °F). Any other unit string leaves the seek
                // bar maximum, progress and offset unchanged.
                if (WeatherPrefs.getTempUnit().equals("celsius")) {
                    sbUnidades.setMax(50);  // Rango de -10 a 40 °Celsius
                    offsetLimit = -10.0f;
                    if (!j().getBoolean("edicionEvento")) {
                        sbUnidades.setProgress(20); // Por defecto = 10 °Celsius--> 20
                    } else {
                        // Converts stored Kelvin to a progress position: for 283.15, (283.15 + 10)
                        // − 273.15 = 20, which is 10 °C. The formatted string is parsed back to an
                        // int.
                        sbUnidades.setProgress(Integer.parseInt(WeatherFormatter.formatFloat(((alarma.getValue() - offsetLimit) - 273.15f), 0)));
                    }
                } else if (WeatherPrefs.getTempUnit().equals("fahrenheit")) {
                    sbUnidades.setMax(100); // Rango de 10 a 110 °Fahrenheit
                    offsetLimit = 10.0f; // Limite minimo = 10 °Fahrenheit
                    if (!j().getBoolean("edicionEvento")) {
                        sbUnidades.setProgress(40); // Por defecto = 50 °Fahrenheit--> 40
                    } else {
                        // Converts Kelvin to Fahrenheit and subtracts the offset: 283.15 × 9 / 5 −
                        // 459.67 = 50 °F, and 50 − 10 gives progress 40.
                        sbUnidades.setProgress(Integer.parseInt(WeatherFormatter.formatFloat((((alarma.getValue() * 9 / 5) - 459.67f) - offsetLimit), 0)));
                    }
                }

                // The radio labels show progress + offsetLimit as a float without a unit, so
                // progress 20 with offset −10 reads 10.0. The seek bar listener rewrites them with
                // a degree sign once the bar moves.
                rbMasDe.setText(a(R.string.eventoMasDe) + " " + (sbUnidades.getProgress() + offsetLimit));
                rbMenosDe.setText(a(R.string.eventoMenosDe) + " " + (sbUnidades.getProgress() + offsetLimit));
                rgMasDeoMenosDe.setVisibility(View.VISIBLE);
            } else if (tituloEvento == R.string.eventoWind) {
                // Wind progress is in the user's unit directly: m/s 0–30 with default 10, km/h
                // 0–100 with default 40, mph 0–60 with default 20. Any unit string other than
                // "m/s" or "km/h" takes the mph branch.
                if (WeatherPrefs.getWindUnit().equals("m/s")) {
                    sbUnidades.setMax(30);  // Max = 30 m/s --> 108 km/h --> 67 mph
                    // Valor por defecto 10 m/s
                    if (!j().getBoolean("edicionEvento")) {
                        sbUnidades.setProgress(10);
                        tvUnidades.setText(a(R.string.eventoMasDe) + " " + sbUnidades.getProgress() + " m/s");
                    } else {
                        sbUnidades.setProgress((int) alarma.getValue());
                        tvUnidades.setText(a(R.string.eventoMasDe) + " " + formatFloat(alarma.getValue(), 0) + " m/s");
                    }
                } else if (WeatherPrefs.getWindUnit().equals("km/h")) {
                    sbUnidades.setMax(100); // 100 km/h --> 27.7 m/s --> 62.1 mph
                    // Valor por defecto 40 km/h
                    if (!j().getBoolean("edicionEvento")) {
                        sbUnidades.setProgress(40);
                        tvUnidades.setText(a(R.string.eventoMasDe) + " " + sbUnidades.getProgress() + " km/h");
                    } else {
                        // Stored m/s times 18 / 5 gives km/h, so 10 m/s becomes progress 36.
                        sbUnidades.setProgress(Integer.parseInt(formatFloat((alarma.getValue() * 18 / 5), 0)));
                        tvUnidades.setText(a(R.string.eventoMasDe) + " " + sbUnidades.getProgress() + " km/h");
                    }
                } else {
                    sbUnidades.setMax(60);  // 60 mph --> 26.8 m/s --> 96 km/h
                    // Valor por defecto 20 mph
                    if (!j().getBoolean("edicionEvento")) {
                        sbUnidades.setProgress(20);
                        tvUnidades.setText(a(R.string.eventoMasDe) + " " + sbUnidades.getProgress() + " mph");
                    } else {
                        // Stored m/s / 0.44704 gives progress in mph, as listed and saved, so
                        // 10 m/s becomes about 22.
                        sbUnidades.setProgress(Integer.parseInt(formatFloat((alarma.getValue() / 0.44704f), 0)));
                        tvUnidades.setText(a(R.string.eventoMasDe) + " " + sbUnidades.getProgress() + " mph");
                    }
                }
                tvUnidades.setVisibility(View.VISIBLE);
            } else if (tituloEvento == R.string.eventoFog) {
                // Fog, snow and thunderstorm have no threshold. The seek bar is removed and
                // tvUnidades names the event in bold.
                tvUnidades.setVisibility(View.VISIBLE);
                tvUnidades.setText(R.string.eventoFog);
                tvUnidades.setTypeface(Typeface.DEFAULT_BOLD);
                sbUnidades.setVisibility(View.GONE);
            } else if (tituloEvento == R.string.eventoSnow) {
                tvUnidades.setVisibility(View.VISIBLE);
                tvUnidades.setText(R.string.eventoSnow);
                tvUnidades.setTypeface(Typeface.DEFAULT_BOLD);
                sbUnidades.setVisibility(View.GONE);
            } else if (tituloEvento == R.string.eventoThunderstorm) {
                tvUnidades.setVisibility(View.VISIBLE);
                tvUnidades.setText(R.string.eventoThunderstorm);
                tvUnidades.setTypeface(Typeface.DEFAULT_BOLD);
                sbUnidades.setVisibility(View.GONE);
            }

            // Modificar valores en la SeekBar
            final float finalOffsetLimit = offsetLimit;
            // Rewrites the labels as the bar moves, using the same offset as above. For rain,
            // progress 25 reads "2.5 mm"; for cloudiness, progress 49 reads 50 %; for celsius
            // temperature, progress 20 reads 10.0°.
            sbUnidades.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (finalTituloEvento == R.string.eventoRain) {
                        tvUnidades.setText(a(R.string.masDe) + " " + (float) progress / 10 + " mm");
                    } else if (finalTituloEvento == R.string.eventoCloudness) {
                        rbMasDe.setText(a(R.string.eventoMasDe) + " " + ((int) finalOffsetLimit + progress) + " %");
                        rbMenosDe.setText(a(R.string.eventoMenosDe) + " " + ((int) finalOffsetLimit + progress) + " %");
                    } else if (finalTituloEvento == R.string.eventoTemp) {
                        rbMasDe.setText(a(R.string.eventoMasDe) + " " + (progress + finalOffsetLimit) + "\u00B0");
                        rbMenosDe.setText(a(R.string.eventoMenosDe) + " " + (progress + finalOffsetLimit) + "\u00B0");
                    } else if (finalTituloEvento == R.string.eventoWind) {
                        if (WeatherPrefs.getWindUnit().equals("m/s")) {
                            tvUnidades.setText(a(R.string.eventoMasDe) + " " + progress + " m/s");
                        } else if (WeatherPrefs.getWindUnit().equals("km/h")) {
                            tvUnidades.setText(a(R.string.eventoMasDe) + " " + progress + " km/h");
                        } else if (WeatherPrefs.getWindUnit().equals("mph")) {
                            tvUnidades.setText(a(R.string.eventoMasDe) + " " + progress + " mph");
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });


            // Null for a new event; it is dereferenced only where edicionEvento has been checked
            // first.
            final Event finalAlarma = alarma;
            btAnadirAlarma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Validation stops at the first failure and shows a message without saving. At
                    // least one day must be checked, the start and end texts must differ, and the
                    // description must not be blank after trimming.
                    if (!cbSunday.isChecked() &&
                            !cbMonday.isChecked() &&
                            !cbTuesday.isChecked() &&
                            !cbWednesday.isChecked() &&
                            !cbThursday.isChecked() &&
                            !cbFriday.isChecked() &&
                            !cbSaturday.isChecked()) {
                        showMessage(R.string.errorNohayDiasMarcados, l());

                    } else if (startTimeButton.getText().equals(endTimeButton.getText())) {
                        // The start/end comparison runs on the button texts whichever period
                        // option is selected. With "anytime" chosen it still applies to the two
                        // hidden buttons.
                        showMessage(R.string.periodoNoValido, l());

                    } else if (etDescripcion.getText().toString().trim().length() == 0) {
                        showMessage(R.string.noHayDescripcion, l());

                    } else {

                        // A fresh Event is built from the controls in both modes, and in edit mode
                        // it replaces the stored row by id. Fields not set here, such as the value
                        // for fog, keep whatever a new Event holds.
                        Event evento = new Event();

                        if (finalTituloEvento == R.string.eventoRain) {
                            evento.setType(0);
                            evento.setComparison(">"); // Por defecto = mayor que
                            // Converts progress in tenths back to mm, so 25 becomes 2.5.
                            evento.setValue((float) sbUnidades.getProgress() / 10);
                        } else if (finalTituloEvento == R.string.eventoCloudness) {
                            evento.setType(5);
                            if (rgMasDeoMenosDe.getCheckedRadioButtonId() == R.id.rbMasDe) {
                                evento.setComparison(">");
                            } else {
                                evento.setComparison("<");
                            }
                            // Offset plus progress gives the stored percentage, so progress 49
                            // saves 50.
                            evento.setValue(finalOffsetLimit + sbUnidades.getProgress());

                        } else if (finalTituloEvento == R.string.eventoTemp) {
                            evento.setType(1);
                            if (rgMasDeoMenosDe.getCheckedRadioButtonId() == R.id.rbMasDe) {
                                evento.setComparison(">");
                            } else {
                                evento.setComparison("<");
                            }
                            // Saved as Kelvin. In celsius, −10 + 20 + 273.15 = 283.15; in
                            // fahrenheit, (10 + 40 + 459.67) × 5 / 9 = 283.15. With any other unit
                            // string no value is set.
                            if (WeatherPrefs.getTempUnit().equals("celsius")) {
                                evento.setValue(finalOffsetLimit + sbUnidades.getProgress() + 273.15f);
                            } else if (WeatherPrefs.getTempUnit().equals("fahrenheit")) {
                                evento.setValue(((finalOffsetLimit + sbUnidades.getProgress()) + 459.67f) * 5 / 9);
                            }

                        } else if (finalTituloEvento == R.string.eventoWind) {
                            evento.setType(2);
                            evento.setComparison(">"); // Por defecto = mayor que
                            // Saved in m/s: 36 km/h / 3.6 = 10, and 22 mph × 0.44704 ≈ 9.83. Rain
                            // and wind always save ">" because their screens offer no less-than
                            // choice.
                            if (WeatherPrefs.getWindUnit().equals("m/s")) {
                                evento.setValue(sbUnidades.getProgress());
                            } else if (WeatherPrefs.getWindUnit().equals("km/h")) {
                                evento.setValue(sbUnidades.getProgress() / 3.6f);
                            } else if (WeatherPrefs.getWindUnit().equals("mph")) {
                                evento.setValue(sbUnidades.getProgress() * 0.44704f);
                            }
                        } else if (finalTituloEvento == R.string.eventoFog) {
                            // These kinds store only the type code; no comparison or value is set.
                            evento.setType(3);
                        } else if (finalTituloEvento == R.string.eventoSnow) {
                            evento.setType(4);
                        } else if (finalTituloEvento == R.string.eventoThunderstorm) {
                            evento.setType(6);
                        }

                        evento.setDescription(etDescripcion.getText().toString());

                        // Editing keeps a disabled event disabled. A new event, or an edited one
                        // that was enabled, is saved enabled.
                        if ((j().getBoolean("edicionEvento")) && (finalAlarma.getEnabled() == 0)) {
                            evento.setEnabled(0); // Si estamos editando una alarma que antes estaba inactiva, la misma se desactiva
                        } else {
                            evento.setEnabled(1); // En el resto de casos la alarma se activa por defecto
                        }

                        // Only rbCualquierHora saves "anytime". Any other checked state, including
                        // none, saves "HH:MM-HH:MM" from the two buttons, the format the list row
                        // splits at index 5 and 6.
                        if (rgPeriodoHoras.getCheckedRadioButtonId() == R.id.rbCualquierHora) {
                            evento.setPeriod("anytime");
                        } else {
                            evento.setPeriod(startTimeButton.getText().toString() + "-" + endTimeButton.getText().toString());
                        }

                        // seleccionarDiasSemana returns the seven-character 'X'/'_' string from
                        // Sunday to Saturday.
                        evento.setDays(seleccionarDiasSemana(cbSunday, cbMonday, cbTuesday, cbWednesday, cbThursday, cbFriday, cbSaturday));

                        // Edit mode updates the row loaded earlier by id; otherwise a new row is
                        // inserted.
                        if (j().getBoolean("edicionEvento")) {
                            EventDatabase.updateEvent(finalAlarma.getId(), evento); // Actualizar evento
                        } else {
                            EventDatabase.insertEvent(evento); // Aniadir nuevo evento
                        }

                        // Si existe alguna alarma habilitada, programar AlarmManager
                        int alarmasActivas = EventDatabase.countActiveEvents();

                        // Scheduling changes only while the master switch is on. It starts when
                        // active events exist and nothing is scheduled, and stops when none are
                        // active but a schedule exists. With the switch off the schedule is left
                        // as it is.
                        if (isAlarmsEnabled() && (alarmasActivas > 0) && !AlarmScheduler.isScheduled()) {
                            schedule(l(), getQueryTime(), false);
                        } else if (isAlarmsEnabled() && (alarmasActivas == 0) && AlarmScheduler.isScheduled()) {
                            AlarmScheduler.cancel();
                        }

                        // Actualizar el arrayList que contiene el resultado de las consultas,
                        // ya que el mismo vuelve a ser usado
                        MainActivity.events = EventDatabase.getAllEvents();

                        // Runs after the reload above, so MainActivity.events already holds the
                        // saved data when the alarm rows are next built from it.
                        MainPagerAdapter.removeAlarmsFragment();

                        b();
                    }
                }
            });

            return view;
        }

        /**
         * Indexes 0–6 map to Sunday through Saturday, and the string must have at least seven
         * characters. A day marked 'X', or any character other than '_', leaves its box unchanged.
         */
        private static void cargarDiasSemana(String diasSemana, CheckBox cbSunday, CheckBox cbMonday, CheckBox cbTuesday, CheckBox cbWednesday,
                                             CheckBox cbThursday, CheckBox cbFriday, CheckBox cbSaturday) {
            if (diasSemana.charAt(0) == '_') {
                cbSunday.setChecked(false);
            }
            if (diasSemana.charAt(1) == '_') {
                cbMonday.setChecked(false);
            }
            if (diasSemana.charAt(2) == '_') {
                cbTuesday.setChecked(false);
            }
            if (diasSemana.charAt(3) == '_') {
                cbWednesday.setChecked(false);
            }
            if (diasSemana.charAt(4) == '_') {
                cbThursday.setChecked(false);
            }
            if (diasSemana.charAt(5) == '_') {
                cbFriday.setChecked(false);
            }
            if (diasSemana.charAt(6) == '_') {
                cbSaturday.setChecked(false);
            }
        }

        /**
         * Builds one character per day in Sunday-to-Saturday order: 'X' when checked and '_'
         * otherwise. With Monday to Friday checked it returns "_XXXXX_".
         */
        private static String seleccionarDiasSemana(CheckBox cbSunday, CheckBox cbMonday, CheckBox cbTuesday, CheckBox cbWednesday,
                                                    CheckBox cbThursday, CheckBox cbFriday, CheckBox cbSaturday) {
            StringBuilder diasSemana = new StringBuilder();

            if (cbSunday.isChecked()) { diasSemana.append("X"); } else { diasSemana.append("_"); }
            if (cbMonday.isChecked()) { diasSemana.append("X"); } else { diasSemana.append("_"); }
            if (cbTuesday.isChecked()) { diasSemana.append("X"); } else { diasSemana.append("_"); }
            if (cbWednesday.isChecked()) { diasSemana.append("X"); } else { diasSemana.append("_"); }
            if (cbThursday.isChecked()) { diasSemana.append("X"); } else { diasSemana.append("_"); }
            if (cbFriday.isChecked()) { diasSemana.append("X"); } else { diasSemana.append("_"); }
            if (cbSaturday.isChecked()) { diasSemana.append("X"); } else { diasSemana.append("_"); }

            return diasSemana.toString();
        }


        /**
         * Time picker opened by the query-time and period buttons. It reads horaInicial to preset
         * the clock and botonHora to decide which static button of EventDetailFragment receives
         * the picked time.
         */
        public static class TimePickerFragment extends h
                implements TimePickerDialog.OnTimeSetListener {

            @Override
            public Dialog c(Bundle savedInstanceState) {

                // horaInicial must be two integers joined by a colon, so "07:30" gives hour 7 and
                // minute 30. A missing or malformed string throws here.
                String horaInicial = j().getString("horaInicial");
                int hora = Integer.parseInt(horaInicial.split(":")[0]);
                int minutos = Integer.parseInt(horaInicial.split(":")[1]);

                // The 24-hour mode follows the device setting from DateFormat.is24HourFormat, and
                // the title is cleared below.
                TimePickerDialog tpd = new TimePickerDialog(m(), R.style.DialogTheme, this,
                        hora, minutos, DateFormat.is24HourFormat(m()));

                tpd.setTitle("");

                return tpd;
            }

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The picked time is written zero-padded as HH:MM, so hour 7 minute 5 becomes
                // "07:05". This is the same format the period string and the list rows split.
                int idBoton = j().getInt("botonHora");
                String newText = String.format("%02d:%02d", hourOfDay, minute);

                // The id stored by the opener selects the start or end button of the most recently
                // built EventDetailFragment.
                if (idBoton == R.id.btDesdeHora) {
                    EventDetailFragment.startTimeButton.setText(newText);
                } else if (idBoton == R.id.btHastaHora) {
                    EventDetailFragment.endTimeButton.setText(newText);
                }

            }
        }
    } // Fin EventDetailFragment


    /**
     * Lets the user pick the kind of a new event. Each of the seven buttons opens
     * EventDetailFragment with edicionEvento false and tituloEvento set to that kind's string
     * resource id, then calls b(). The seven listeners differ only in that id.
     */
    public static class EventTypeFragment extends h {

        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_tipo_alarma, container, false);

            // Uses the same border background as the detail screen, with tipoEvento as the title.
            c().getWindow().setBackgroundDrawableResource(R.drawable.borde);
            c().setTitle(R.string.tipoEvento);

            // A single transaction object is created here and shared by all seven listeners below.
            final t ft = o().a();

            // The tituloEvento values sent here must match the ids EventDetailFragment compares
            // against. That id alone decides the seek bar setup and the saved type code.
            Button btRain = view.findViewById(R.id.btRain);
            btRain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    h detalles_alarma = new EventDetailFragment();
                    Bundle args = new Bundle();
                    args.putInt("tituloEvento", R.string.eventoRain);
                    args.putBoolean("edicionEvento", false);
                    detalles_alarma.g(args);
                    detalles_alarma.a(ft, "detalles_evento");

                    b();
                }
            });


            // Cloudiness opens the detail screen with the more/less-than choice and a 1–99 %
            // range.
            Button btCloudness = view.findViewById(R.id.btCloudness);
            btCloudness.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    h detalles_alarma = new EventDetailFragment();
                    Bundle args = new Bundle();
                    args.putInt("tituloEvento", R.string.eventoCloudness);
                    args.putBoolean("edicionEvento", false);
                    detalles_alarma.g(args);
                    detalles_alarma.a(ft, "detalles_evento");

                    b();
                }
            });

            // Temperature is stored in Kelvin on save, whatever unit the user has chosen.
            Button btTemperature = view.findViewById(R.id.btTemperature);
            btTemperature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    h detalles_alarma = new EventDetailFragment();
                    Bundle args = new Bundle();
                    args.putInt("tituloEvento", R.string.eventoTemp);
                    args.putBoolean("edicionEvento", false);
                    detalles_alarma.g(args);
                    detalles_alarma.a(ft, "detalles_evento");

                    b();
                }
            });


            // Wind is stored in m/s on save, converted from the user's unit.
            Button btWind = view.findViewById(R.id.btWind);
            btWind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    h detalles_alarma = new EventDetailFragment();
                    Bundle args = new Bundle();
                    args.putInt("tituloEvento", R.string.eventoWind);
                    args.putBoolean("edicionEvento", false);
                    detalles_alarma.g(args);
                    detalles_alarma.a(ft, "detalles_evento");

                    b();
                }
            });


            // Fog is a kind with no threshold value, so the detail screen hides the seek bar.
            Button btFog = view.findViewById(R.id.btFog);
            btFog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    h detalles_alarma = new EventDetailFragment();
                    Bundle args = new Bundle();
                    args.putInt("tituloEvento", R.string.eventoFog);
                    args.putBoolean("edicionEvento", false);
                    detalles_alarma.g(args);
                    detalles_alarma.a(ft, "detalles_evento");

                    b();
                }
            });


            // Snow likewise carries no threshold and stores only its type code.
            Button btSnow = view.findViewById(R.id.btSnow);
            btSnow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    h detalles_alarma = new EventDetailFragment();
                    Bundle args = new Bundle();
                    args.putInt("tituloEvento", R.string.eventoSnow);
                    args.putBoolean("edicionEvento", false);
                    detalles_alarma.g(args);
                    detalles_alarma.a(ft, "detalles_evento");

                    b();
                }
            });


            // Thunderstorm likewise carries no threshold and stores only its type code.
            Button btThunderstorm = view.findViewById(R.id.btThunderstorm);
            btThunderstorm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    h detalles_alarma = new EventDetailFragment();
                    Bundle args = new Bundle();
                    args.putInt("tituloEvento", R.string.eventoThunderstorm);
                    args.putBoolean("edicionEvento", false);
                    detalles_alarma.g(args);
                    detalles_alarma.a(ft, "detalles_evento");

                    b();
                }
            });


            return view;
        }
    } // Fin EventTypeFragment
}
