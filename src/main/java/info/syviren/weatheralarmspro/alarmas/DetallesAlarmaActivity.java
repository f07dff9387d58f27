/*
 * Shows the weather events behind an alarm. It loads the saved events and returns to MainActivity
 * if loading fails or finds none. It then deletes the stored file so the same events are not shown
 * again. Each event becomes an inflated row with an icon, a name, an optional threshold text and a
 * collapsible list of 3-hour forecast slots. The static expand and collapse methods animate that
 * list's height when the row's arrow is tapped.
 */
package info.syviren.weatheralarmspro.alarmas;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.d2.MainActivity;
import android.support.v7.d2.R;
import info.syviren.weatheralarmspro.events.Event;
import info.syviren.weatheralarmspro.events.ForecastPoint;
import info.syviren.weatheralarmspro.settings.BackgroundResources;
import info.syviren.weatheralarmspro.settings.WeatherPrefs;
import info.syviren.weatheralarmspro.weather.SoundPlayer;
import info.syviren.weatheralarmspro.weather.WeatherFormatter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class DetallesAlarmaActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detalles_alarma);
		
		List<Event> eventos;
		try
		{
			// Any failure sends the user back to MainActivity. This includes a null result, which
			// makes the ArrayList copy throw.
			eventos = new ArrayList<Event>(EventStorage.loadEvents());
		}
		catch (Exception e)
		{
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		
		if (eventos == null || eventos.size() == 0)
		{
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		
		WeatherPrefs.loadPreferences(this);
		SoundPlayer.stop();
		// The LCD typeface is cached statically in MainActivity and is loaded here when this
		// screen is reached first.
		if (MainActivity.lcdTypeface == null)
			MainActivity.lcdTypeface = Typeface.createFromAsset(getAssets(), "lcd.ttf");
		
		// The notification time comes from the "hora" extra and is 0 when the extra is missing.
		long hora = getIntent().getLongExtra("hora", 0);

		// The file is deleted only after loading, so the copy in eventos still feeds this screen.
		EventStorage.deleteEvents();
		
		RelativeLayout rlayout = (RelativeLayout)findViewById(R.id.rlDetallesAlarma);
		rlayout.setBackgroundResource(BackgroundResources.backgroundDrawables[WeatherPrefs.getBackground()]);
		
		final TextView tvNumeroEventos = (TextView)findViewById(R.id.tvNumeroEventosEnHoras);
		int numeroEventos = eventos.size();
		String nEventos;
		// Exactly one event takes the singular string; any other count uses the plural string,
		// with the count as its first argument.
		if (numeroEventos == 1)
			nEventos = String.format(getString(R.string.unEventoEnHoras), WeatherPrefs.getForecastHours());
		else
			nEventos = String.format(getString(R.string.numeroEventosEnHoras), numeroEventos, WeatherPrefs.getForecastHours());
		tvNumeroEventos.setText(nEventos);
		
		TextView tvHora = (TextView)findViewById(R.id.tvHoraNotificacion);
		tvHora.setTypeface(MainActivity.lcdTypeface);
		// NFD splits accented letters into base letter plus mark, and the regex drops the marks,
		// so "miércoles" becomes "miercoles".
		tvHora.setText(Normalizer.normalize(WeatherFormatter.formatDayName(hora), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "") + " " + WeatherFormatter.formatTime(hora));
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Construir lista de eventos
		LinearLayout llEventosAlarma = (LinearLayout)findViewById(R.id.llEventosAlarma);
		for (Event e : eventos)
		{
			LinearLayout evento = (LinearLayout)inflater.inflate(R.layout.list_item_evento_alarma, null);
			TextView descripcion = (TextView)evento.findViewById(R.id.tvDescripcionEvento);
			ImageView icono = (ImageView)evento.findViewById(R.id.ivIconoEvento);
			icono.setImageResource(WeatherFormatter.getEventIconRes(e.getType()));
			TextView nombre = (TextView)evento.findViewById(R.id.tvNombreEvento);
			nombre.setText(WeatherFormatter.getEventTypeName(e.getType(), this));
			TextView masDeMenosDe = (TextView)evento.findViewById(R.id.tvMasDeMenosDe);
			
			// Only event types 0, 1, 2 and 5 show the threshold text. For the other types this
			// view keeps whatever visibility the layout gives it.
			if (e.getType() == 0 || e.getType() == 2 ||
					e.getType() == 1 || e.getType() == 5)
			{
				masDeMenosDe.setVisibility(View.VISIBLE);
				
				masDeMenosDe.setText(WeatherFormatter.describeEvent(e, this));
			}
			descripcion.setText(e.getDescription());
			
			// Franjas de cada evento
			final LinearLayout llFranjas = (LinearLayout)evento.findViewById(R.id.llFranjasEventosAlarma);
			List<ForecastPoint> points = e.getForecastPoints();
			String unidades = "";
			for (ForecastPoint p : points)
			{
				String dia = WeatherFormatter.formatDayName(p.getTimestamp());
				String horaInicio = WeatherFormatter.formatTime(p.getTimestamp());
				// Each forecast point covers three hours, treated as seconds: a timestamp of 1000
				// gives an end of 11800.
				String horaFin = WeatherFormatter.formatTime(p.getTimestamp() + 3 * 3600);
				// Unidades según el tipo de evento
				switch (e.getType())
				{
				case 0:
					unidades = p.getValue() + " mm";
					break;
				case 1:
					unidades = WeatherFormatter.formatTemperature(p.getValue(), "kelvin", WeatherPrefs.getTempUnit());
					break;
				case 2:
					unidades = WeatherFormatter.formatWindMs(p.getValue());
					break;
				case 3:
					unidades = "";
					break;
				case 4:
					unidades = p.getValue() + " mm";
					break;
				case 5:
					unidades = p.getValue() + "%";
					break;
				case 6:
					unidades = p.getValue() + " mm";
					break;
				}
				LinearLayout franja = (LinearLayout)inflater.inflate(R.layout.list_item_detalles_franja, null);
				TextView tvHoraInicio = (TextView)franja.findViewById(R.id.tvHoraInicio);
				TextView tvHoraFin = (TextView)franja.findViewById(R.id.tvHoraFin);
				TextView tvDia = (TextView)franja.findViewById(R.id.tvNombreDia);
				TextView tvUnidades = (TextView)franja.findViewById(R.id.tvUnidades);
				tvHoraInicio.setTypeface(MainActivity.lcdTypeface);
				tvHoraFin.setTypeface(MainActivity.lcdTypeface);
				tvHoraInicio.setText(horaInicio);
				tvHoraFin.setText(horaFin);
				tvDia.setText(dia);
				tvUnidades.setText(unidades);
				llFranjas.addView(franja);
				
				// The tag holds 0 when the slot list is collapsed and 1 when it is expanded. An
				// event with no forecast points never gets this listener.
				ImageView ibDetalles = (ImageView)evento.findViewById(R.id.ibDesplegar);
				ibDetalles.setTag(0);
				ibDetalles.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						if ((Integer)v.getTag() == 1)
						{
							v.setTag(0);
							((ImageButton)v).setImageResource(android.R.drawable.arrow_down_float);
							collapse(llFranjas);
						}
						else
						{
							v.setTag(1);
							((ImageButton)v).setImageResource(android.R.drawable.arrow_up_float);
							expand(llFranjas);
						}
					}
				});
			}
			// Fin de cada evento
			llEventosAlarma.addView(evento);
		}
	}
	
	/* Animations */
	public static void expand(final View v)
	{
		// Measuring at the parent's exact width with unspecified height gives the list's full
		// content height before it is shrunk to start the animation.
		v.measure(View.MeasureSpec.makeMeasureSpec(((View)v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = v.getMeasuredHeight();

		v.getLayoutParams().height = 1;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				// On the last frame the height goes back to WRAP_CONTENT, so the list can follow
				// later content changes instead of staying at a fixed pixel height.
				v.getLayoutParams().height = interpolatedTime == 1
						? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int)(targetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		// The duration equals the height in dp, in milliseconds: 300 px at density 2 animates for
		// 150 ms.
		a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}

	public static void collapse(final View v)
	{
		// This starts from the last measured height and shrinks linearly. On the final frame the
		// view becomes GONE instead of being set to zero height.
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				if (interpolatedTime == 1)
				{
					v.setVisibility(View.GONE);
				}
				else
				{
					v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		// This uses the same speed rule as expand, so collapsing takes as long as expanding the
		// same list.
		a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
		v.startAnimation(a);
	}
	/* Animations, END */
	
	public void onClickPrevision(View v)
	{
		Intent i = new Intent(this, MainActivity.class);
		// These flags start MainActivity in a fresh task and clear the existing task, including
		// this screen.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
		return;
	}
}
